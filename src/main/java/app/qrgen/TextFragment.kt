/*
 * Lets the user enter free text and passes it on as a TEXT NoteResult. setupViews binds the input
 * and sends create-button clicks to DispatchClickListener, unlike the ActionClickListener used by
 * the other generator screens. loadData refills the input from a stored NoteResult when one is
 * returned.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.model.NoteResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class TextFragment: BaseFragment() {
    lateinit var mTextInput: EditText

    override fun getLayoutId(): Int {
        return R.layout.fragment_text
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun setupViews() {
        mTextInput = findViewOf(R.id.text_input) as EditText
        val createBtn: TextView = findViewOf(R.id.create) as TextView
        createBtn.setOnClickListener(DispatchClickListener(this))
    }

    companion object {
        const val defaultValue: Int = 0
    }

    override fun getPresenter(): ParsedResult {
        val result = NoteResult()
        // The text is read straight from the field instead of through TextInputHelper. trim drops
        // outer whitespace, so "  hi \n" becomes "hi".
        result.text = mTextInput.editableText.toString().trim()
        return result
    }

    override fun getBinding(): ResultType {
        return ResultType.TEXT
    }

    override fun loadData() {
        disableSaveState(mTextInput)

        val result = ClearTextHelper.clearTextAndSave(mTextInput, "generate_qr_code_info_object", null)
        result?.let {
            // Throws if the stored object is not a NoteResult.
            it as NoteResult
            mTextInput.setText(it.text)
        }
    }
}
