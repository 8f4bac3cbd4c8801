/*
 * Collects an email address, a subject and a body for QR generation. setupViews binds the three
 * EditTexts and the create button, and it must run before loadData, which reads those lateinit
 * fields. loadData resets the fields and restores them from a cached EmailResult. getPresenter
 * reads the fields back into a new EmailResult, and back navigation returns the parent to its
 * generate view.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.log.AppCache
import app.model.EmailResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class EmailFragment : BaseFragment() {

    private lateinit var emailInput: EditText
    private lateinit var subjectInput: EditText
    private lateinit var bodyInput: EditText

    /**
     * The EmailResult is rebuilt on each call from the field text at that moment.
     */
    override fun getPresenter(): ParsedResult {
        val result = EmailResult()
        result.emailAddress = emailInput.text.toString()
        result.subject = subjectInput.text.toString()
        result.body = bodyInput.text.toString()
        return result
    }

    override fun setupViews() {
        emailInput = findViewOf(R.id.email_input) as EditText
        subjectInput = findViewOf(R.id.subject_input) as EditText
        bodyInput = findViewOf(R.id.body) as EditText

        val create: TextView = findViewOf(R.id.create) as TextView
        create.setOnClickListener(DispatchClickListener(this))
    }

    override fun loadData() {
        disableSaveState(emailInput)
        disableSaveState(subjectInput)
        disableSaveState(bodyInput)

        // All three fields are cleared before the cache lookup, so a cache miss leaves them empty.
        emailInput.text.clear()
        subjectInput.text.clear()

        bodyInput.text.clear()
        // The cast expects any cached entry to be an EmailResult.
        val oldResult = AppCache.getInstance().get<ParsedResult?>("generate_qr_code_info_object", null) as EmailResult?
        if (oldResult != null) {
            emailInput.setText(oldResult.emailAddress)
            subjectInput.setText(oldResult.subject)
            bodyInput.setText(oldResult.body)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_email
    }

    override fun getBinding(): ResultType {
        return ResultType.EMAIL
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
