/*
 * Single-field form for a Data Matrix code that stores its text in the address property of an
 * AddressResult. loadData refills the field from the saved result when one exists, and
 * getPresenter reads it back. setupViews must bind dataMatrixInput first, since both methods read
 * that lateinit field.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.AddressResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class DataMatrixFragment : BaseFragment() {


    override fun getBinding(): ResultType {
            return ResultType.DATA_MATRIX
        }

    override fun loadData() {
        disableSaveState(dataMatrixInput)
        (ClearTextHelper.clearTextAndSave(dataMatrixInput, "generate_qr_code_info_object", null) as AddressResult?)?.apply {
            dataMatrixInput.setText(address)
        }
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    /**
     * The Data Matrix text travels in the address property, the same property loadData reads back
     * into the field.
     */
    override fun getPresenter(): ParsedResult = AddressResult().apply {
            address = TextInputHelper.readTextAndSave(dataMatrixInput, "<set-?>")
        }

    override fun getLayoutId(): Int = R.layout.fragment_data_matrix

    override fun setupViews() {
        dataMatrixInput = findViewOf(R.id.data_matrix_input) as EditText
        (findViewOf(R.id.create) as TextView).setOnClickListener(ActionClickListener(this))
    }

    lateinit var dataMatrixInput: EditText

    companion object {
        const val emptyCount = 0
    }
}
