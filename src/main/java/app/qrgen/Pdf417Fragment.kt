/*
 * Edits the text for a PDF417 code and keeps it in a SpeechResult. loadData refills the single
 * input from a stored result, and getPresenter wraps the input text, read through TextInputHelper,
 * in a new SpeechResult.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.ParsedResult
import app.model.ResultType
import app.model.SpeechResult
import com.tiny.rock.scanner.R

class Pdf417Fragment : BaseFragment() {
    companion object {
        const val version = 0
    }

    private lateinit var mPdf417Input: EditText

    override fun getLayoutId() = R.layout.fragment_pdf_417

    override fun setupViews() {
        mPdf417Input = findViewOf(R.id.pdf_417_input) as EditText
        (findViewOf(R.id.create) as TextView).setOnClickListener(ActionClickListener(this))
    }

    override fun getBinding() = ResultType.PDF_417

    override fun loadData() {
        disableSaveState(mPdf417Input)
        (ClearTextHelper.clearTextAndSave(mPdf417Input, "generate_qr_code_info_object", null) as ParsedResult?)?.let {
            // A stored result of another type makes this cast throw ClassCastException.
            it as SpeechResult
            mPdf417Input.setText(it.text)
        }
    }

    override fun getPresenter(): ParsedResult = SpeechResult().apply {
        text = TextInputHelper.readTextAndSave(mPdf417Input, "<set-?>")
    }

    /**
     * Consumes the back press after the parent QrGenerateFragment shows its generate view.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }
}
