/*
 * Shows the scanner settings: four switches (copy to clipboard, auto focus, beep, vibrate) and
 * three action rows (rate us, feedback, privacy policy). setupViews builds the rate dialog, labels
 * every row, hides the switch on the action rows and attaches the listeners that are held as
 * fields. loadData then sets each switch from the default shared preferences, so setupViews must
 * run first: loadData reads lateinit views and would throw otherwise. When the rate dialog is
 * submitted, rateLevel decides whether the user goes to FeedbackActivity or to the store listing.
 */
package app.qrgen

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseFragment
import app.click.DispatchClickListener
import app.dialog.RateUsDialog
import app.log.PreferenceHelper
import app.model.NoteResult
import app.model.ParsedResult
import app.model.ResultType
import com.google.firebase.analytics.FirebaseAnalytics
import com.master.scanner.ScannerApplication
import com.master.scanner.activity.FeedbackActivity
import com.tiny.rock.scanner.R

class SettingsFragment: BaseFragment() {
    /**
     * Read only when the dialog is submitted: below 5 leads to feedback, and 5 or more leads to
     * the store page.
     */
    @JvmField
    var rateLevel: Float = 0f
    lateinit var mVersionName:TextView
    lateinit var rateUsDialog: RateUsDialog
    lateinit var mCopyToClipboardBtn: Switch
    lateinit var mUseAutoFocusBtn: Switch
    lateinit var mBeepBtn: Switch
    lateinit var mVibrateBtn: Switch

    /**
     * Each listener class serves two switches; the second argument is 0 for one and 1 for the
     * other.
     */
    val copyToClipboardListener: CompoundButton.OnCheckedChangeListener = CopyAndBeepListener(this, 0)
    val useAutoFocusListener: CompoundButton.OnCheckedChangeListener = AutoFocusVibrateListener(this, 0)

    val beepListener: CompoundButton.OnCheckedChangeListener = CopyAndBeepListener(this, 1)
    val vibrateListener: CompoundButton.OnCheckedChangeListener = AutoFocusVibrateListener(this, 1)

    val rateUsClickListener: View.OnClickListener = RateAndPrivacyClickListener(this, 0)
    val feedbackClickListener: View.OnClickListener = DispatchClickListener(this )
    val privacyPolicyClickListener: View.OnClickListener = RateAndPrivacyClickListener(this, 1)


    /**
     * loadData reads the switch states under these keys, and saveBoolean takes a key like these to
     * store one.
     */
    companion object {
        fun getCopyToClipboardKey(): String {
            return "preferences_copy_to_clipboard"
        }

        fun getAutoFocusKey(): String {
            return "preferences_auto_focus"
        }

        fun getPlayBeepKey(): String {
            return "preferences_play_beep"
        }

        fun getVibrateKey(): String {
            return "preferences_vibrate"
        }

        const val defaultValue: Int = 0
    }

    /**
     * Close only dismisses the dialog. Submit dismisses it and logs "rate_popup_submit" with
     * rateLevel as text under "type", then routes by rating.
     */
    val rateUsDialogListener: RateUsDialog.ButtonClickListener =  object : RateUsDialog.ButtonClickListener {
        override fun onButtonClick(dialog: RateUsDialog, view: View) {
            val id = view.id
            if (id == R.id.close_btn) {
                dialog.dismiss()
            } else if (id == R.id.submit_btn) {
                rateUsDialog.dismiss()
                val eventName = "rate_popup_submit"
                val requestPackage: String = rateLevel.toString()
                val param = Bundle()
                param.putString("type", requestPackage)
                FirebaseAnalytics.getInstance(ScannerApplication.getAppContext()).logEvent(eventName, param)

                // For example, 4.5 is logged as "4.5" and opens FeedbackActivity, while 5.0 opens
                // the store page.
                if (rateLevel < 5) {
                    val intent  = Intent(requireActivity(), FeedbackActivity::class.java)
                    startActivity(intent)
                } else {
                    val context: Context = requireActivity()
                    // The market scheme is tried first; if nothing resolves it, the web URL below
                    // replaces it.
                    val intent = Intent(Intent.ACTION_VIEW)
                        .setData(
                            Uri.parse(
                                ("market://details?id="
                                        + context.packageName)
                            )
                        )
                    val packageManager = context.packageManager
                    // Fall back to the web store page when no store app can open the link
                    if (packageManager == null || intent.resolveActivity(packageManager) == null) {
                        intent.setData(
                            Uri.parse(
                                ("https://play.google.com/store/apps/details?id="
                                        + context.packageName)
                            )
                        )
                    }
                    // Launched from the activity context whichever of the two URIs was kept.
                    context.startActivity(intent)

                }
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }

    /**
     * Returns false, so this fragment does not consume the back press.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun setupViews() {
        rateUsDialog = RateUsDialog(requireContext(), R.layout.rate_us_dialog, intArrayOf(R.id.close_btn, R.id.submit_btn), false, Gravity.CENTER)
        rateUsDialog.setButtonListener(rateUsDialogListener)
        // The dialog spans 19/20 of the screen width
        val width = Resources.getSystem().displayMetrics.widthPixels * 19 / 20
        // On a 1080 px wide screen, 1080 * 19 / 20 gives 1026 px; multiplying first keeps integer
        // division from losing precision. A width of 0 or less leaves the dialog's own width.
        if (width > 0) {
            rateUsDialog.width = width
        }
        rateUsDialog.setCancelable(true)
        rateUsDialog.setCanceledOnTouchOutside(true)
        rateUsDialog.setDismissOnTouchOutside(false)

        // Every row has a setting_name label and a select_btn switch, and safe calls skip a
        // missing row when setting labels.
        mVersionName = findViewOf(R.id.version_name) as TextView
        val copyToClipboard = findViewOf(R.id.copy_to_clipboard)
        val autoFocus = findViewOf(R.id.use_auto_focus)
        val beep = findViewOf(R.id.beep)
        val vibrate = findViewOf(R.id.vibrate)
        val rateUs = findViewOf(R.id.rate_us)
        val feedback = findViewOf(R.id.feedback)
        val privacyPolicy = findViewOf(R.id.privacy_policy)
        copyToClipboard?.findViewById<TextView>(R.id.setting_name)?.text = getString(R.string.copy_to_clipboard)
        beep?.findViewById<TextView>(R.id.setting_name)?.text = getString(R.string.beep)
        vibrate?.findViewById<TextView>(R.id.setting_name)?.text = getString(R.string.vibrate)
        rateUs?.findViewById<TextView>(R.id.setting_name)?.text = getString(R.string.rate_us)
        feedback?.findViewById<TextView>(R.id.setting_name)?.text = getString(R.string.feedback)
        privacyPolicy?.findViewById<TextView>(R.id.setting_name)?.text = getString(R.string.privacy_policy)

        autoFocus?.findViewById<TextView>(R.id.setting_name)?.text = getString(R.string.use_auto_focus)

        // The non-null assertions throw if a toggle row or its switch is missing from the layout.
        mCopyToClipboardBtn = copyToClipboard?.findViewById<Switch>(R.id.select_btn)!!
        mUseAutoFocusBtn = autoFocus?.findViewById<Switch>(R.id.select_btn)!!
        mBeepBtn = beep?.findViewById<Switch>(R.id.select_btn)!!
        mVibrateBtn = vibrate?.findViewById<Switch>(R.id.select_btn)!!


        // The three action rows hide their switches and act as clickable rows.
        val rateBtn: Switch = rateUs?.findViewById<Switch>(R.id.select_btn)!!;
        rateBtn.visibility = View.GONE

        val feedbackBtn: Switch = feedback?.findViewById<Switch>(R.id.select_btn)!!;
        feedbackBtn.visibility = View.GONE

        val privacyBtn: Switch = privacyPolicy?.findViewById<Switch>(R.id.select_btn)!!;
        privacyBtn.visibility = View.GONE

        // The listeners are attached here, before loadData runs. Setting isChecked there fires a
        // listener whenever the stored value differs from the switch's current state.
        mCopyToClipboardBtn.setOnCheckedChangeListener(copyToClipboardListener)
        mUseAutoFocusBtn.setOnCheckedChangeListener(useAutoFocusListener)
        mBeepBtn.setOnCheckedChangeListener(beepListener)
        mVibrateBtn.setOnCheckedChangeListener(vibrateListener)
        rateUs!!.setOnClickListener(rateUsClickListener)
        feedback!!.setOnClickListener(feedbackClickListener)
        privacyPolicy!!.setOnClickListener(privacyPolicyClickListener)
        rateUs.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_btn_setting_selector)
        feedback.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_btn_setting_selector)
        privacyPolicy.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_btn_setting_selector)
    }

    /**
     * Nothing is encoded from this screen, so it returns an empty TEXT note.
     */
    override fun getPresenter(): ParsedResult {
        val note = NoteResult()
        note.text = ""
        return note
    }

    override fun getBinding(): ResultType {
        return ResultType.TEXT
    }

    override fun loadData() {
        // When no value is stored, auto focus defaults to on and the other three default to off.
        val useAutoFocus: Boolean = PreferenceHelper.getDefaultInstance().preferences.getBoolean(getAutoFocusKey(), true)
        val copyToClipboard: Boolean = PreferenceHelper.getDefaultInstance().preferences.getBoolean(getCopyToClipboardKey(), false)
        val vibrate: Boolean = PreferenceHelper.getDefaultInstance().preferences.getBoolean(getVibrateKey(), false)
        val playBeep: Boolean = PreferenceHelper.getDefaultInstance().preferences.getBoolean(getPlayBeepKey(), false)

        mCopyToClipboardBtn.isChecked = copyToClipboard
        mUseAutoFocusBtn.isChecked = useAutoFocus
        mVibrateBtn.isChecked = vibrate
        mBeepBtn.isChecked = playBeep

        // The version label is a fixed string, not read from the package.
        mVersionName.text = "2.6"
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    fun saveBoolean(key : String, value : Boolean ) {
        val prefs = PreferenceHelper.getDefaultInstance().preferences.edit()
        prefs.putBoolean(key, value)
        prefs.apply()
    }
}
