/*
 * Provides the EAN-13 entry screen of the QR generation flow: a single EditText whose text watcher
 * caps its length and refreshes a character counter. setupViews must run before loadData, because
 * loadData uses the lateinit views. loadData clears the field and refills it from a TitleResult
 * cached under a shared key. getPresenter wraps the current text as a TitleResult, and back
 * navigation returns the parent QrGenerateFragment to its generate view.
 */
package app.qrgen

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.log.AppCache
import app.model.ParsedResult
import app.model.ResultType
import app.model.TitleResult
import com.tiny.rock.scanner.R

class Ean13Fragment : BaseFragment() {

    private lateinit var ean13Input: EditText
    private lateinit var charactersRemain: TextView

    private val textWatcher = object : TextWatcher {

        // Holds the text from the latest onTextChanged call, which fires before afterTextChanged
        // for the same edit.
        private var str: CharSequence? = null
        private var cursorPos: Int? = 0
        private var cursorPosEnd: Int? = 0

        override fun afterTextChanged(s: Editable?) {
            cursorPos = ean13Input.selectionStart
            cursorPosEnd = ean13Input.selectionEnd

            // Undo the latest input once the code grows past 12 digits
            if (str!!.length > 12) {
                // Removes from one before the cursor up to the selection end. For example, typing
                // a 13th digit at the end of 123456789012 leaves the cursor at 13, so the range
                // 12..13 drops that digit. This edit makes the watcher run again on the shorter
                // text.
                s?.delete(cursorPos!! - 1, cursorPosEnd!!)
                ean13Input.setSelection(cursorPosEnd!!)
            }

            // The counter shows the current length, formatted into the characters_remain_13
            // string.
            charactersRemain.text = String.format(
                resources.getString(R.string.characters_remain_13), ean13Input.length()
            )
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(string: CharSequence?, start: Int, before: Int, count: Int) {
            str = string
        }
    }

    override fun getPresenter(): ParsedResult {
        val result = TitleResult()
        result.title = ean13Input.text.toString()
        return result
    }

    override fun setupViews() {
        ean13Input = findViewOf(R.id.ean_13_input) as EditText
        charactersRemain = findViewOf(R.id.characters_remain) as TextView
        ean13Input.addTextChangedListener(textWatcher)

        val create: TextView = findViewOf(R.id.create) as TextView
        create.setOnClickListener(DispatchClickListener(this))
    }

    override fun loadData() {
        disableSaveState(ean13Input)

        ean13Input.text.clear()
        // The cast expects any cached entry to be a TitleResult.
        val oldResult = AppCache.getInstance().get<ParsedResult?>("generate_qr_code_info_object", null) as TitleResult?
        if (oldResult != null) {
            ean13Input.setText(oldResult.title)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ean13
    }

    override fun getBinding(): ResultType {
        return ResultType.EAN_13
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
