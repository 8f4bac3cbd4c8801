/*
 * Collects six contact fields into an AddressBookResult. loadData empties the inputs and, when the
 * helper returns a stored result, refills all six from it. getPresenter builds a new
 * AddressBookResult from the trimmed texts. setupViews binds the lateinit inputs, so it must run
 * before either method, and it hands this fragment to the create button's DispatchClickListener.
 * Back navigation returns to the parent's generate view.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.model.AddressBookResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class ContactInnerFragment : BaseFragment() {
    companion object {
        const val version = 0
    }

    private lateinit var mFullNameInput: EditText
    private lateinit var mOrganizationInput: EditText
    private lateinit var mAddressInput: EditText
    private lateinit var mPhoneNumberInput: EditText
    private lateinit var mEmailInput: EditText
    private lateinit var mNoteInput: EditText

    override fun getLayoutId() = R.layout.fragment_mine_inner

    override fun setupViews() {
        mFullNameInput = findViewOf(R.id.full_name_input) as EditText
        mOrganizationInput = findViewOf(R.id.organization_input) as EditText
        mAddressInput = findViewOf(R.id.address) as EditText
        mPhoneNumberInput = findViewOf(R.id.phone_number) as EditText
        mEmailInput = findViewOf(R.id.e_mail) as EditText
        mNoteInput = findViewOf(R.id.notes) as EditText
        (findViewOf(R.id.create) as TextView).setOnClickListener(DispatchClickListener(this))
    }

    override fun getBinding() = ResultType.MINE

    override fun loadData() {
        // Each of the six inputs gets disableSaveState before any text is cleared or set.
        disableSaveState(mFullNameInput)
        disableSaveState(mOrganizationInput)
        disableSaveState(mAddressInput)
        disableSaveState(mPhoneNumberInput)
        disableSaveState(mEmailInput)
        disableSaveState(mNoteInput)
        // Only five inputs are cleared directly; the note input goes to the helper instead.
        mFullNameInput.text.clear()
        mOrganizationInput.text.clear()
        mAddressInput.text.clear()
        mPhoneNumberInput.text.clear()
        mEmailInput.text.clear()
        // The helper clears the note input and returns the stored result, if any
        (ClearTextHelper.clearTextAndSave(mNoteInput, "generate_qr_code_info_object", null) as ParsedResult?)?.let {
            // Throws ClassCastException if the stored result is not an AddressBookResult.
            it as AddressBookResult
            mFullNameInput.setText(it.name)
            mOrganizationInput.setText(it.organization)
            mAddressInput.setText(it.address)
            mEmailInput.setText(it.email)
            mPhoneNumberInput.setText(it.phone)
            mNoteInput.setText(it.note)
        }
    }

    override fun getPresenter(): ParsedResult = AddressBookResult().apply {
        // Each field is trimmed, so an input of "  Ann  " is stored as "Ann" and a blank input
        // becomes an empty string.
        name = mFullNameInput.editableText.toString().trim()
        organization = mOrganizationInput.editableText.toString().trim()
        address = mAddressInput.editableText.toString().trim()
        email = mEmailInput.editableText.toString().trim()
        phone = mPhoneNumberInput.editableText.toString().trim()
        note = mNoteInput.editableText.toString().trim()
    }

    /**
     * Always consumes the back press after the parent QrGenerateFragment shows its generate view.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }
}
