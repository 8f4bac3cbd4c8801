/*
 * Provides an input screen whose single text field is capped at 80 characters and packed into an
 * IsbnResult for code generation. A TextWatcher records the text in onTextChanged, trims overflow
 * in afterTextChanged and refreshes the count label. getPresenter reads the field into isbn, and
 * loadData clears the field and refills it from a saved IsbnResult.
 */
package app.qrgen

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.model.IsbnResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class Code128Fragment : BaseFragment() {

    companion object {
        private const val defaultCount = 80
    }

    private lateinit var mCode128Input: EditText
    private lateinit var charactersRemain: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_code128
    }

    override fun setupViews() {
        mCode128Input = findViewOf(R.id.code_128_input) as EditText
        charactersRemain = findViewOf(R.id.characters_remain) as TextView
        mCode128Input.addTextChangedListener(textWatcher)
        (findViewOf(R.id.create) as TextView).setOnClickListener(DispatchClickListener(this))
    }

    /**
     * Android calls onTextChanged before afterTextChanged for each edit, so lastText is already
     * set when the !! check runs.
     */
    private val textWatcher = object : TextWatcher {
        private var selectionStart: Int? = 0
        private var selectionEnd: Int? = 0
        private var lastText: CharSequence? = null
        override fun afterTextChanged(s: Editable?) {
            selectionStart = mCode128Input.selectionStart
            selectionEnd = mCode128Input.selectionEnd
            // Example: typing an 81st character with the cursor at 81 deletes the range 80..81,
            // leaving 80 characters; the delete re-enters this watcher, whose length check then
            // stops at 80.
            if (lastText!!.length > defaultCount) {
                s?.delete(selectionStart!! - 1, selectionEnd!!)
                mCode128Input.setSelection(selectionEnd!!)
            }
            // The format string is filled with the field's current length after any trimming.
            charactersRemain.text = String.format(resources.getString(R.string.characters_remain_80), mCode128Input.length())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this.lastText = s
        }
    }

    override fun getPresenter(): ParsedResult {
        val data = IsbnResult()
        data.isbn = TextInputHelper.readTextAndSave(mCode128Input, "<set-?>")
        return data
    }

    override fun loadData() {
        disableSaveState(mCode128Input)
        // A saved object that is not an IsbnResult makes the cast throw ClassCastException.
        val source = ClearTextHelper.clearTextAndSave(mCode128Input, "generate_qr_code_info_object", null)
        if (source != null) {
            mCode128Input.setText((source as IsbnResult).isbn)
        }
    }

    /**
     * Always returns true after the parent shows its generate view; the cast fails outside a
     * QrGenerateFragment.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun getBinding(): ResultType = ResultType.CODE_128
}
