/*
 * Contact form with six text fields whose values move between the screen and a ContactResult.
 * setupViews binds the lateinit fields and the create button, so it has to run before loadData or
 * getPresenter, which read those fields. loadData empties the form and refills it from the result
 * that ClearTextHelper.clearTextAndSave returns for the generate_qr_code_info_object key.
 * getPresenter builds a new ContactResult from what is typed, and back presses hand control to the
 * parent QrGenerateFragment.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.model.ContactResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class ContactFragment : BaseFragment() {
    override fun getBinding(): ResultType {
            return ResultType.CONTACT
        }

    /**
     * Only five fields are cleared directly; descriptionInput is passed to ClearTextHelper
     * instead, and when that call yields null the other five stay empty.
     */
    override fun loadData() {
        disableSaveState(nameInput)
        disableSaveState(companyInput)
        disableSaveState(addressInput)
        disableSaveState(phoneNumberInput)
        disableSaveState(emailInput)
        disableSaveState(descriptionInput)

        nameInput.text.clear()
        companyInput.text.clear()
        addressInput.text.clear()
        phoneNumberInput.text.clear()
        emailInput.text.clear()

        (ClearTextHelper.clearTextAndSave(descriptionInput, "generate_qr_code_info_object", null) as ContactResult?)?.apply {
            addressInput.setText(address)
            companyInput.setText(organization)
            descriptionInput.setText(note)
            emailInput.setText(email)
            nameInput.setText(name)
            phoneNumberInput.setText(phone)
        }
    }

    companion object {
        const val emptyCount = 0
    }

    lateinit var nameInput: EditText
    lateinit var companyInput: EditText
    lateinit var addressInput: EditText
    lateinit var phoneNumberInput: EditText
    lateinit var emailInput: EditText
    lateinit var descriptionInput: EditText

    /**
     * Each call reads one field into the matching ContactResult property, so the result mirrors
     * the form as it stands at the moment of the call.
     */
    override fun getPresenter(): ParsedResult = ContactResult().apply {
            address = TextInputHelper.readTextAndSave(addressInput, "<set-?>")
            organization = TextInputHelper.readTextAndSave(companyInput, "<set-?>")
            note = TextInputHelper.readTextAndSave(descriptionInput, "<set-?>")
            email = TextInputHelper.readTextAndSave(emailInput, "<set-?>")
            name = TextInputHelper.readTextAndSave(nameInput, "<set-?>")
            phone = TextInputHelper.readTextAndSave(phoneNumberInput, "<set-?>")
        }

    /**
     * Assumes the parent is a QrGenerateFragment; any other parent makes the cast throw.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun getLayoutId(): Int = R.layout.fragment_contact

    override fun setupViews() {
        nameInput = findViewOf(R.id.name_input) as EditText
        companyInput = findViewOf(R.id.company_input) as EditText
        addressInput = findViewOf(R.id.address_input) as EditText
        phoneNumberInput = findViewOf(R.id.phone_number) as EditText
        emailInput = findViewOf(R.id.e_mail) as EditText
        descriptionInput = findViewOf(R.id.description) as EditText
        (findViewOf(R.id.create) as TextView).setOnClickListener(DispatchClickListener(this))
    }
}
