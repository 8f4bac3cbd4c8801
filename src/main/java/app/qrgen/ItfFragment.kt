/*
 * Screen for entering the text of an ITF barcode. A watcher caps the input at 80 characters and
 * updates a counter label. getPresenter packs the text into a SearchResult. loadData refills the
 * field from a cached SearchResult when ClearTextHelper returns one. The create button sends
 * clicks to DispatchClickListener.
 */
package app.qrgen

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.model.ParsedResult
import app.model.ResultType
import app.model.SearchResult
import com.tiny.rock.scanner.R

class ItfFragment : BaseFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * onTextChanged stores the new text; afterTextChanged then checks its length.
     */
    inner class CharacterCountWatcher : TextWatcher {

        var lastText: CharSequence? = null

        var selectionEnd = 0

        var selectionStart = 0

        /**
         * For example, typing an 81st character at the end gives selectionStart and selectionEnd
         * of 81, so delete(80, 81) removes that character.
         */
        override fun afterTextChanged(editable: Editable?) {
            selectionStart = inputView.selectionStart
            selectionEnd = inputView.selectionEnd
            // Input is limited to 80 characters; the newly typed one is removed
            if (lastText?.length!! > 80) {
                editable?.delete(selectionStart - 1, selectionEnd)
                inputView.setSelection(selectionEnd)
            }
            // Fills the current input length into the characters_remain_80 string.
            charactersRemainView.text = String.format(
                resources.getString(R.string.characters_remain_80),
                inputView.length()
            )
        }

        override fun beforeTextChanged(
            charSequence: CharSequence?, i: Int, i1: Int, i2: Int
        ) {
        }

        override fun onTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {
            lastText = text
        }

    }

    lateinit var inputView: EditText

    lateinit var charactersRemainView: TextView

    /**
     * One watcher per fragment, registered in setupViews.
     */
    val watcher = CharacterCountWatcher()

    override fun getLayoutId() = R.layout.fragment_itf

    override fun getPresenter(): ParsedResult {
        return SearchResult().apply {
            query = TextInputHelper.readTextAndSave(inputView, "<set-?>")
        }
    }

    override fun setupViews() {
        inputView = findViewOf(R.id.itf_input) as EditText
        charactersRemainView = findViewOf(R.id.characters_remain) as TextView
        // The watcher must be attached after inputView is found, since it reads inputView's
        // selection and length.
        inputView.addTextChangedListener(watcher)
        (findViewOf(R.id.create) as TextView).setOnClickListener(
            DispatchClickListener(this)
        )
    }

    override fun loadData() {
        // Saved-state restore is turned off before the cached value is applied.
        disableSaveState(inputView)
        (ClearTextHelper.clearTextAndSave(inputView, "generate_qr_code_info_object", null) as SearchResult?)?.let {
            inputView.setText(it.query)
        }
    }

    /**
     * Returning true marks back as handled after returning the parent to its generate view.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun getBinding() = ResultType.ITF
}
