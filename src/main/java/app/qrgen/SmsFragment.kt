/*
 * Lets the user enter a phone number and a message and passes them on as an SmsResult. setupViews
 * binds both inputs and sends create-button clicks to ActionClickListener. getPresenter reads each
 * input into the result. loadData restores both fields from a result returned under
 * "generate_qr_code_info_object".
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.ParsedResult
import app.model.ResultType
import app.model.SmsResult
import com.tiny.rock.scanner.R

class SmsFragment: BaseFragment() {
    lateinit var mPhoneInput: EditText
    lateinit var mMessageInput: EditText

    companion object {
        const val defaultValue: Int = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sms
    }

    /**
     * Always consumes the back press; the cast throws if the parent is not a QrGenerateFragment.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun setupViews() {
        mPhoneInput = findViewOf(R.id.phone_input) as EditText
        mMessageInput = findViewOf(R.id.message) as EditText
        val createBtn: TextView = findViewOf(R.id.create) as TextView
        createBtn.setOnClickListener(ActionClickListener(this))
    }

    override fun getPresenter(): ParsedResult {
        val result = SmsResult()
        result.phoneNumber =  TextInputHelper.readTextAndSave(mPhoneInput, "<set-?>")
        result.body =  TextInputHelper.readTextAndSave(mMessageInput, "<set-?>")
        return result
    }

    override fun getBinding(): ResultType {
        return ResultType.SMS
    }

    override fun loadData() {
        disableSaveState(mPhoneInput)
        disableSaveState(mMessageInput)

        // The phone input is cleared directly, while only the message input goes through
        // ClearTextHelper. When a result comes back, both fields are overwritten from it.
        mPhoneInput.text.clear()
        val result = ClearTextHelper.clearTextAndSave(mMessageInput, "generate_qr_code_info_object", null)
        result?.let {
           // A stored object that is not an SmsResult throws a ClassCastException here.
           result as SmsResult
            mPhoneInput.setText(result.phoneNumber)
            mMessageInput.setText(result.body)
        }
    }
}
