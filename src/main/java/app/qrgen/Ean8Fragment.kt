/*
 * Provides the EAN-8 entry screen of the QR generation flow: a single EditText whose text watcher
 * caps its length and updates a counter. setupViews assigns the lateinit views, so it has to run
 * before loadData. loadData clears the input and restores it from an ExpressionResult cached under
 * a shared key. getPresenter packs the text into an ExpressionResult, and pressing back hands
 * control to the parent QrGenerateFragment's generate view.
 */
package app.qrgen

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.log.AppCache
import app.model.ExpressionResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class Ean8Fragment : BaseFragment() {

    private lateinit var ean8Input: EditText
    private lateinit var charactersRemain: TextView

    private val textWatcher = object : TextWatcher {

        // Text captured by onTextChanged, which runs before afterTextChanged for the same edit.
        private var str: CharSequence? = null
        private var cursorPos: Int? = 0
        private var cursorPosEnd: Int? = 0

        override fun afterTextChanged(s: Editable?) {
            cursorPos = ean8Input.selectionStart
            cursorPosEnd = ean8Input.selectionEnd

            // Undo the latest input once the code grows past 7 digits
            if (str!!.length > 7) {
                // Deletes from one before the cursor up to the selection end. For example, typing
                // an 8th digit after 1234567 puts the cursor at 8, so delete(7, 8) drops it. This
                // change makes the watcher run again.
                s?.delete(cursorPos!! - 1, cursorPosEnd!!)
                ean8Input.setSelection(cursorPosEnd!!)
            }

            // The counter shows the current length, formatted into the characters_remain_8 string.
            charactersRemain.text = String.format(
                resources.getString(R.string.characters_remain_8), ean8Input.length()
            )
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(string: CharSequence?, start: Int, before: Int, count: Int) {
            str = string
        }
    }

    override fun getPresenter(): ParsedResult {
        val result = ExpressionResult()
        result.expression = ean8Input.text.toString()
        return result
    }

    override fun setupViews() {
        ean8Input = findViewOf(R.id.ean_8_input) as EditText
        charactersRemain = findViewOf(R.id.characters_remain) as TextView
        ean8Input.addTextChangedListener(textWatcher)
        val create: TextView = findViewOf(R.id.create) as TextView
        create.setOnClickListener(ActionClickListener(this))
    }

    override fun loadData() {
        disableSaveState(ean8Input)

        ean8Input.text.clear()
        // The cast expects any cached entry to be an ExpressionResult.
        val oldResult = AppCache.getInstance().get<ParsedResult?>("generate_qr_code_info_object", null) as ExpressionResult?
        if (oldResult != null) {
            ean8Input.setText(oldResult.expression)
        }
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ean8
    }

    override fun getBinding(): ResultType {
        return ResultType.EAN_8
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
