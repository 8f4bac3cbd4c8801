/*
 * Collects Wi-Fi network details for QR generation: the SSID, the password, the encryption type
 * from a NiceSpinner, and a hidden flag toggled through a RadioButton. The view listeners keep the
 * public fields hidden and encryptionTypeValue up to date, and getPresenter reads them into a
 * WifiResult. setupViews must run before loadData, which resets these fields and then overwrites
 * them from a cached WifiResult if one exists.
 */
package app.qrgen

import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.base.BaseFragment
import app.callbacks.DelegatingCallback
import app.log.AppCache
import app.model.ParsedResult
import app.model.ResultType
import app.model.WifiResult
import com.master.scanner.view.NiceSpinner
import com.tiny.rock.scanner.R

class WifiFragment : BaseFragment() {

    private lateinit var networkNameInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var hiddenSelected: RadioButton
    private lateinit var encryptionType: NiceSpinner

    /**
     * This flag is written by ClickHandler type 1 and by loadData, and read by getPresenter.
     */
    var hidden = false
    /**
     * Holds the selected encryption item's text, which is sent as the WifiResult network type.
     */
    var encryptionTypeValue = ""

    override fun getPresenter(): ParsedResult {
        val result = WifiResult()
        result.ssid = networkNameInput.text.toString()
        result.password = passwordInput.text.toString()
        result.networkType = encryptionTypeValue
        result.hidden = hidden
        return result
    }

    override fun setupViews() {
        networkNameInput = findViewOf(R.id.network_name) as EditText
        passwordInput = findViewOf(R.id.password) as EditText
        hiddenSelected = findViewOf(R.id.hidden_selected) as RadioButton
        encryptionType = findViewOf(R.id.encryption_type) as NiceSpinner

        val create: TextView = findViewOf(R.id.create) as TextView
        // Type 0 makes ClickHandler ask the parent to generate, and type 1 below toggles hidden.
        create.setOnClickListener(ClickHandler(this, 0))
        encryptionType.setOnSpinnerItemSelectedListener(DelegatingCallback(this))
        hiddenSelected.setOnClickListener(ClickHandler(this, 1))
    }

    override fun loadData() {
        disableSaveState(networkNameInput)
        disableSaveState(passwordInput)

        networkNameInput.text.clear()
        passwordInput.text.clear()

        hidden = false
        // Seeds the type from the spinner's current selection, so getPresenter has a value when
        // nothing is cached.
        encryptionTypeValue = encryptionType.adapter.getItem(encryptionType.selectedIndex).toString()

        val oldResult = AppCache.getInstance().get<ParsedResult?>("generate_qr_code_info_object", null) as WifiResult?
        if (oldResult != null) {
            networkNameInput.setText(oldResult.ssid)
            passwordInput.setText(oldResult.password)
            encryptionTypeValue = oldResult.networkType
            hidden = oldResult.hidden
            // The cached type and flag are pushed back into the spinner text and the radio button,
            // so the views match the fields.
            encryptionType.text = encryptionTypeValue
            hiddenSelected.isSelected = hidden
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wifi
    }

    override fun getBinding(): ResultType {
        return ResultType.WIFI
    }

    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
