/*
 * UPC-E entry form that stores its text in the content property of a MapResult. setupViews binds
 * the lateinit field and label, attaches UpcEWatcher and wires the create button to a
 * DispatchClickListener. That binding has to happen before loadData or getPresenter, which both
 * read upcEInput. loadData restores a saved MapResult into the field when the ClearTextHelper call
 * yields one, and back presses return the parent QrGenerateFragment to its generate view.
 */
package app.qrgen

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.model.MapResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

/**
 * Form for a UPC-E code: one field capped at 7 characters, whose value is stored as a MapResult.
 */
class UpcEInputFragment : BaseFragment() {

    lateinit var upcEInput: EditText
    lateinit var charactersRemain: TextView
    private val textWatcher = UpcEWatcher()

    override fun getPresenter(): ParsedResult {
            return MapResult().apply {
                content = TextInputHelper.readTextAndSave(upcEInput, "<set-?>")
            }
        }

    override fun getLayoutId(): Int {
            return R.layout.fragment_u_p_c_e
        }

    override fun setupViews() {
        // The field is looked up under the code_39_input id, so the fragment_u_p_c_e layout must
        // provide a view with that id.
        upcEInput = findViewOf(R.id.code_39_input) as EditText
        charactersRemain = findViewOf(R.id.characters_remain) as TextView
        upcEInput.addTextChangedListener(textWatcher)
        (findViewOf(R.id.create) as TextView).setOnClickListener(DispatchClickListener(this))
    }

    companion object {
        const val emptyCount = 0
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun loadData() {
        disableSaveState(upcEInput)
        (ClearTextHelper.clearTextAndSave(upcEInput, "generate_qr_code_info_object", null) as MapResult?)?.apply {
            upcEInput.setText(content)
        }
    }

    override fun getBinding(): ResultType {
            return ResultType.UPC_E
        }

    /**
     * Keeps upcEInput at no more than 7 characters and updates the count label after each edit.
     */
    private inner class UpcEWatcher : TextWatcher {
        /**
         * lastText keeps the sequence from the latest onTextChanged so that afterTextChanged can
         * test its length.
         */
        private var lastText: CharSequence? = null
        private var selectionStart: Int? = 0
        private var selectionEnd: Int? = 0
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this.lastText = s
        }

        override fun afterTextChanged(s: Editable?) {
            this.selectionStart = upcEInput.selectionStart
            this.selectionEnd = upcEInput.selectionEnd

            // Drops the character just typed once the input is longer than 7 characters
            if (lastText?.length!! > 7) {
                // With the caret at 8 after an eighth character, this removes the range 7 to 8.
                // The nested watcher call from delete sets selectionEnd to 7, which is the
                // position setSelection then receives.
                s?.delete(this.selectionStart!! - 1, this.selectionEnd!!)
                upcEInput.setSelection(this.selectionEnd!!)
            }
            val remainCount = String.format(resources.getString(R.string.characters_remain_8), upcEInput.length())
            charactersRemain.text = remainCount
        }
    }
}
