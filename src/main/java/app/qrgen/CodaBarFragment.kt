/*
 * Lets the user type one value for a CODA_BAR code and passes it on as a ProductResult. setupViews
 * binds the input and sends create-button clicks to ActionClickListener. getPresenter copies the
 * input into productId. loadData refills the input from a ProductResult returned under
 * "generate_qr_code_info_object", when there is one.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.ParsedResult
import app.model.ProductResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class CodaBarFragment: BaseFragment() {
    lateinit var mCodaBarInput: EditText

    companion object {
        const val defaultValue: Int = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coda_bar
    }

    /**
     * Always consumes the back press. The cast assumes the parent is a QrGenerateFragment and
     * throws if it is not.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun setupViews() {
        mCodaBarInput = findViewOf(R.id.coda_bar_input) as EditText
        val createBtn: TextView = findViewOf(R.id.create) as TextView
        createBtn.setOnClickListener(ActionClickListener(this))
    }

    override fun getPresenter(): ParsedResult {
        val codaBarResult = ProductResult()
        codaBarResult.productId = TextInputHelper.readTextAndSave(mCodaBarInput, "<set-?>")
        return codaBarResult
    }

    override fun getBinding(): ResultType {
        return ResultType.CODA_BAR
    }

    override fun loadData() {
        disableSaveState(mCodaBarInput)

        // The nullable cast lets an absent result skip the refill, but a stored object of another
        // type would throw here.
        val result = ClearTextHelper.clearTextAndSave(mCodaBarInput, "generate_qr_code_info_object", null) as ProductResult?
        result?.let {
            mCodaBarInput.setText(result.productId)
        }
    }
}
