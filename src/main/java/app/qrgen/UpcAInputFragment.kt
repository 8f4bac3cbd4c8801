/*
 * UPC-A entry form whose single field is held to 11 characters by an inner TextWatcher, which also
 * refreshes a count label after every edit. setupViews binds the field and label and attaches the
 * watcher, and it must run before loadData or getPresenter touch the lateinit views. Typed text is
 * carried in the content property of an ImageResult, read back by getPresenter and restored by
 * loadData.
 */
package app.qrgen

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.ImageResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class UpcAInputFragment : BaseFragment() {

    override fun getBinding(): ResultType {
            return ResultType.UPC_A
        }

    lateinit var upcAInput: EditText
    lateinit var charactersRemain: TextView
    private val textWatcher = UpcAWatcher()

    override fun getPresenter(): ParsedResult = ImageResult().apply {
            content = TextInputHelper.readTextAndSave(upcAInput, "<set-?>")
        }

    override fun getLayoutId(): Int = R.layout.fragment_u_p_c__a

    override fun setupViews() {
        upcAInput = findViewOf(R.id.upc_a_input) as EditText
        charactersRemain = findViewOf(R.id.characters_remain) as TextView
        upcAInput.addTextChangedListener(textWatcher)
        (findViewOf(R.id.create) as TextView).setOnClickListener(ActionClickListener(this))
    }

    override fun loadData() {
        disableSaveState(upcAInput)
        (ClearTextHelper.clearTextAndSave(upcAInput, "generate_qr_code_info_object", null) as ImageResult?)?.apply {
            upcAInput.setText(content)
        }
    }

    companion object {
        const val emptyCount = 0
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    /**
     * lastText is captured in onTextChanged so that afterTextChanged can test its length, while
     * the selection is read afresh from upcAInput on each edit.
     */
    inner class UpcAWatcher : TextWatcher {

        private var lastText: CharSequence? = null
        private var selectionStart: Int? = 0
        private var selectionEnd: Int? = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this.lastText = s
        }

        override fun afterTextChanged(editable: Editable?) {
            this.selectionStart = upcAInput.selectionStart
            this.selectionEnd = upcAInput.selectionEnd

            // Drops the character just typed once the input is longer than 11 characters
            if (lastText?.length!! > 11) {
                // Typing a 12th character at the end leaves the caret at 12, so this removes the
                // range 11 to 12. The delete re-enters the watcher, which resets selectionEnd to
                // the new caret 11 before setSelection uses it.
                editable?.delete(this.selectionStart!! - 1, this.selectionEnd!!)
                upcAInput.setSelection(this.selectionEnd!!)
            }
            val remainCount = String.format(resources.getString(R.string.characters_remain_11), upcAInput.length())
            charactersRemain.text = remainCount
        }
    }
}
