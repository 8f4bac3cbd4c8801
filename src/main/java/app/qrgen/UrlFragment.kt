/*
 * Single-field URL form that moves text between urlInput and the uri property of a UriResult.
 * loadData refills the field from a saved UriResult when the ClearTextHelper call returns one, and
 * getPresenter builds a new one from the field. setupViews must bind urlInput first.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.ParsedResult
import app.model.ResultType
import app.model.UriResult
import com.tiny.rock.scanner.R

class UrlFragment : BaseFragment() {
    override fun getBinding(): ResultType {
            return ResultType.URL
        }

    override fun loadData() {
        disableSaveState(urlInput)
        (ClearTextHelper.clearTextAndSave(urlInput, "generate_qr_code_info_object", null) as UriResult?)?.apply {
            urlInput.setText(uri)
        }
    }

    override fun getPresenter(): ParsedResult = UriResult().apply {
            uri = TextInputHelper.readTextAndSave(urlInput, "<set-?>")
        }

    override fun getLayoutId(): Int = R.layout.fragment_url

    override fun setupViews() {
        urlInput = findViewOf(R.id.url_edit) as EditText
        (findViewOf(R.id.create) as TextView).setOnClickListener(ActionClickListener(this))

    }

    lateinit var urlInput: EditText
    companion object {
        const val emptyCount = 0
    }

    /**
     * The parent must be a QrGenerateFragment, or the cast throws before the generate view is
     * shown.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }
}
