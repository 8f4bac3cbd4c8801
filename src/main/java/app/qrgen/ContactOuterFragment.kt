/*
 * Edits the same six contact fields as a BaseFragment2 screen. restoreInputs empties the inputs
 * and refills all six from a stored AddressBookResult when the helper returns one. buildQrData
 * packs the trimmed texts into a new AddressBookResult. bindViews must run first, since the other
 * methods read its lateinit views. The toolbar image gets an ActionClickListener and the confirm
 * image a DispatchClickListener, each given this fragment.
 */
package app.qrgen

import android.widget.EditText
import android.widget.ImageView
import app.base.BaseFragment2
import app.click.ActionClickListener
import app.click.DispatchClickListener
import app.model.AddressBookResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class ContactOuterFragment : BaseFragment2() {
    companion object {
        const val version = 0
    }

    private lateinit var mFullNameInput: EditText
    private lateinit var mOrganizationInput: EditText
    private lateinit var mAddressInput: EditText
    private lateinit var mPhoneNumberInput: EditText
    private lateinit var mEmailInput: EditText
    private lateinit var mNoteInput: EditText
    private lateinit var mToolbar: ImageView
    private lateinit var mConfirm: ImageView

    override fun bindViews() {
        mFullNameInput = findView(R.id.full_name_input) as EditText
        mOrganizationInput = findView(R.id.organization_input) as EditText
        mAddressInput = findView(R.id.address) as EditText
        mPhoneNumberInput = findView(R.id.phone_number) as EditText
        mEmailInput = findView(R.id.e_mail) as EditText
        mNoteInput = findView(R.id.notes) as EditText
        mToolbar = findView(R.id.toolbar) as ImageView
        mConfirm = findView(R.id.confirm) as ImageView
        mToolbar.setOnClickListener(ActionClickListener(this))
        mConfirm.setOnClickListener(DispatchClickListener(this))
    }

    override fun getLayoutId() = R.layout.fragment_mine_outer

    override fun getType() = ResultType.MINE

    /**
     * Unlike ContactInnerFragment.loadData, this method makes no disableSaveState call on the
     * inputs.
     */
    override fun restoreInputs() {
        // The note input is left to the helper below; the other five are cleared directly.
        mFullNameInput.text.clear()
        mOrganizationInput.text.clear()
        mAddressInput.text.clear()
        mPhoneNumberInput.text.clear()
        mEmailInput.text.clear()
        // The helper clears the note input and returns the stored result, if any
        (ClearTextHelper.clearTextAndSave(mNoteInput, "generate_qr_code_info_object", null) as ParsedResult?)?.let {
            // Any stored type other than AddressBookResult makes this cast throw
            // ClassCastException.
            it as AddressBookResult
            mFullNameInput.setText(it.name)
            mOrganizationInput.setText(it.organization)
            mAddressInput.setText(it.address)
            mEmailInput.setText(it.email)
            mPhoneNumberInput.setText(it.phone)
            mNoteInput.setText(it.note)
        }
    }

    override fun buildQrData(): ParsedResult = AddressBookResult().apply {
        // Every value is trimmed of surrounding whitespace, and an empty input yields an empty
        // string.
        name = mFullNameInput.editableText.toString().trim()
        organization = mOrganizationInput.editableText.toString().trim()
        address = mAddressInput.editableText.toString().trim()
        email = mEmailInput.editableText.toString().trim()
        phone = mPhoneNumberInput.editableText.toString().trim()
        note = mNoteInput.editableText.toString().trim()
    }

    /**
     * Returns false, whereas the BaseFragment screens return true after showing the parent's
     * generate view.
     */
    override fun handleBack() = false
}
