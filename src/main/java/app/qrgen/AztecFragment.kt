/*
 * Edits free text for an Aztec code: loadData refills the input from a stored TextResult, and
 * getPresenter wraps the current text in a new TextResult. A TextWatcher removes a character once
 * the input passes 3000 and refreshes the counter after each edit. setupViews must run first,
 * since the other methods read the lateinit views it binds.
 */
package app.qrgen

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.ParsedResult
import app.model.ResultType
import app.model.TextResult
import com.tiny.rock.scanner.R

class AztecFragment : BaseFragment() {
    companion object {
        const val version = 0
    }

    private lateinit var mAztecInput: EditText
    private lateinit var charactersRemain: TextView

    override fun getLayoutId() = R.layout.fragment_aztec

    override fun setupViews() {
        mAztecInput = findViewOf(R.id.aztec_input) as EditText
        charactersRemain = findViewOf(R.id.characters_remain) as TextView
        // Attached here, so text later restored by setText also passes the length check and
        // updates the counter.
        mAztecInput.addTextChangedListener(textWatcher)
        (findViewOf(R.id.create) as TextView).setOnClickListener(ActionClickListener(this))
    }

    override fun getBinding() = ResultType.AZTEC

    override fun loadData() {
        disableSaveState(mAztecInput)
        (ClearTextHelper.clearTextAndSave(mAztecInput, "generate_qr_code_info_object", null) as ParsedResult?)?.let {
            // A stored result of any other type makes this cast throw ClassCastException.
            it as TextResult
            mAztecInput.setText(it.text)
        }
    }

    override fun getPresenter(): ParsedResult = TextResult().apply {
        text = TextInputHelper.readTextAndSave(mAztecInput, "<set-?>")
    }

    // Caps the input at 3000 characters and shows the current count
    private val textWatcher = object : TextWatcher {

        private var lastText: CharSequence? = null

        private var selectionStart: Int? = 0

        private var selectionEnd: Int? = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            lastText = s
        }

        override fun afterTextChanged(s: Editable?) {
            selectionStart = mAztecInput.selectionStart
            selectionEnd = mAztecInput.selectionEnd
            // lastText is the live Editable, so its length is the current length. For example,
            // typing character 3001 at the end gives a selection of 3001..3001, and delete(3000,
            // 3001) removes that character.
            if (lastText?.length!! > 3000) {
                s?.delete(selectionStart!! - 1, selectionEnd!!)
                // The delete runs this watcher again, and that nested call overwrites selectionEnd
                // with the moved cursor, so in the example this sets the cursor to 3000.
                mAztecInput.setSelection(selectionEnd!!)
            }
            val format: String = resources.getString(R.string.characters_remain_3000)
            charactersRemain.text = String.format(
                format,
                mAztecInput.length()
            )
        }
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }
}
