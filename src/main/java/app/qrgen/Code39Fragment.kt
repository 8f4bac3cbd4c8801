/*
 * Provides a single-field input screen capped at 80 characters, whose text becomes the number of a
 * NumberResult. The TextWatcher stores the changed text in onTextChanged, and afterTextChanged
 * removes the character before the cursor while the length is over 80, then updates the count
 * label. loadData clears the field and, if a saved NumberResult comes back from ClearTextHelper,
 * puts its number back.
 */
package app.qrgen

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.NumberResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class Code39Fragment : BaseFragment() {

    companion object {
        private const val defaultCount = 80
    }

    private lateinit var mCode39Input: EditText
    private lateinit var charactersRemain: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_code39
    }

    override fun setupViews() {
        mCode39Input = findViewOf(R.id.code_39_input) as EditText
        charactersRemain = findViewOf(R.id.characters_remain) as TextView
        mCode39Input.addTextChangedListener(textWatcher)
        (findViewOf(R.id.create) as TextView).setOnClickListener(ActionClickListener(this))
    }

    /**
     * The selection fields persist between calls, and a nested call made during the trim
     * overwrites them before the outer call uses selectionEnd.
     */
    private val textWatcher = object : TextWatcher {
        private var selectionStart: Int? = 0
        private var selectionEnd: Int? = 0
        private var lastText: CharSequence? = null
        override fun afterTextChanged(s: Editable?) {
            selectionStart = mCode39Input.selectionStart
            selectionEnd = mCode39Input.selectionEnd
            // With a selected range the deletion runs from one before its start to its end; for
            // example, selection 10..12 removes 9..12.
            if (lastText!!.length > defaultCount) {
                s?.delete(selectionStart!! - 1, selectionEnd!!)
                mCode39Input.setSelection(selectionEnd!!)
            }
            // Shows the current length after trimming, not a remaining count.
            charactersRemain.text = String.format(resources.getString(R.string.characters_remain_80), mCode39Input.length())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this.lastText = s
        }
    }

    override fun getPresenter(): ParsedResult {
        val data = NumberResult()
        data.number = TextInputHelper.readTextAndSave(mCode39Input, "<set-?>")
        return data
    }

    override fun loadData() {
        disableSaveState(mCode39Input)
        // The cast expects a NumberResult; any other saved type throws.
        val source = ClearTextHelper.clearTextAndSave(mCode39Input, "generate_qr_code_info_object", null)
        if (source != null) {
            mCode39Input.setText((source as NumberResult).number)
        }
    }

    /**
     * Back press always switches the parent to its generate view and reports true.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun getBinding(): ResultType = ResultType.CODE_39
}
