package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.model.ContactResult
import app.model.ParsedResult
import app.model.ResultType
import com.master.scanner.fragment.QRTypeFragment
import com.tiny.rock.scanner.R

class ContactFragment : BaseFragment() {
    override val binding: ResultType
        get() {
            return ResultType.CONTACT
        }

    /**
     * Five fields are emptied so that a missing stored contact leaves them blank. descriptionInput
     * is not cleared here.
     */
    override fun loadData() {
        nameInput.disableSaveState()
        companyInput.disableSaveState()
        addressInput.disableSaveState()
        phoneNumberInput.disableSaveState()
        emailInput.disableSaveState()
        descriptionInput.disableSaveState()

        nameInput.text.clear()
        companyInput.text.clear()
        addressInput.text.clear()
        phoneNumberInput.text.clear()
        emailInput.text.clear()

        (descriptionInput.clearTextAndSave("generate_qr_code_info_object", null) as ContactResult?)?.apply {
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
     * Builds a new ContactResult on every read. The mapping is the reverse of loadData: company
     * becomes organization and description becomes note.
     */
    override val presenter: ParsedResult
        get() = ContactResult().apply {
            address = addressInput.readTextAndSave()
            organization = companyInput.readTextAndSave()
            note = descriptionInput.readTextAndSave()
            email = emailInput.readTextAndSave()
            name = nameInput.readTextAndSave()
            phone = phoneNumberInput.readTextAndSave()
        }

    /**
     * Always returns true. The parent must be a QRTypeFragment, or the cast throws.
     */
    override fun isPermissionGranted(): Boolean {
        (parentFragment as QRTypeFragment).showGenerateView()
        return true
    }

    override val layoutId: Int
        get() = R.layout.fragment_contact

    /**
     * The lateinit fields are set here, so this must run before loadData or presenter.
     */
    override fun setupViews() {
        nameInput = findView(R.id.name_input) as EditText
        companyInput = findView(R.id.company_input) as EditText
        addressInput = findView(R.id.address_input) as EditText
        phoneNumberInput = findView(R.id.phone_number) as EditText
        emailInput = findView(R.id.e_mail) as EditText
        descriptionInput = findView(R.id.description) as EditText
        (findView(R.id.create) as TextView).setOnClickListener(DispatchClickListener(this))
    }
}
