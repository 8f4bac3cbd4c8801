/*
 * Edits a phone number for a code. loadData refills the input from a stored PhoneResult's number,
 * and getPresenter builds a new PhoneResult from the text read through TextInputHelper. The create
 * button hands this fragment to a DispatchClickListener.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.model.ParsedResult
import app.model.PhoneResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class PhoneFragment : BaseFragment() {
    companion object {
        const val version = 0
    }

    private lateinit var mPhoneInput: EditText

    override fun getLayoutId() = R.layout.fragment_phone

    override fun setupViews() {
        mPhoneInput = findViewOf(R.id.phone_input) as EditText
        (findViewOf(R.id.create) as TextView).setOnClickListener(DispatchClickListener(this))
    }

    override fun getBinding() = ResultType.PHONE

    override fun loadData() {
        disableSaveState(mPhoneInput)
        (ClearTextHelper.clearTextAndSave(mPhoneInput, "generate_qr_code_info_object", null) as ParsedResult?)?.let {
            // The stored result must be a PhoneResult, or this cast throws ClassCastException.
            it as PhoneResult
            mPhoneInput.setText(it.number)
        }
    }

    override fun getPresenter(): ParsedResult = PhoneResult().apply {
        number = TextInputHelper.readTextAndSave(mPhoneInput, "<set-?>")
    }

    /**
     * Consumes the back press after the parent QrGenerateFragment shows its generate view.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }
}
