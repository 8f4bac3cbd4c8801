package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.ParsedResult
import app.model.ResultType
import app.model.UriResult
import com.master.scanner.fragment.QRTypeFragment
import com.tiny.rock.scanner.R

/**
 * Form for a URL: the text is stored as the uri of a UriResult.
 */
class UrlFragment : BaseFragment() {
    override val binding: ResultType
        get() {
            return ResultType.URL
        }

    /**
     * Puts a stored UriResult's uri back into the field. When nothing is returned, the field is
     * left unchanged.
     */
    override fun loadData() {
        urlInput.disableSaveState()
        (urlInput.clearTextAndSave("generate_qr_code_info_object", null) as UriResult?)?.apply {
            urlInput.setText(uri)
        }
    }

    /**
     * Builds a new UriResult from the field on every read.
     */
    override val presenter: ParsedResult
        get() = UriResult().apply {
            uri = urlInput.readTextAndSave()
        }

    override val layoutId: Int
        get() = R.layout.fragment_url

    override fun setupViews() {
        urlInput = findView(R.id.url_edit) as EditText
        (findView(R.id.create) as TextView).setOnClickListener(ActionClickListener(this))

    }

    lateinit var urlInput: EditText
    companion object {
        const val emptyCount = 0
    }

    override fun isPermissionGranted(): Boolean {
        (parentFragment as QRTypeFragment).showGenerateView()
        return true
    }
}
