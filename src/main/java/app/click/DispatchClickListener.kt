/*
 * Routes clicks for several screens through one listener: each public constructor ties a screen
 * type to a fixed integer code, and onClick switches on that code and casts the held object back
 * to the matching type. Most generator input fragments (codes 1–7, 9, 11 and 12) ask their parent
 * QrGenerateFragment to generate. The privacy screen closes itself, and settings opens the
 * feedback screen. The outer contact fragment builds its data, caches it and switches MainActivity
 * to the generate screen.
 */
package app.click

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.log.AppCache
import app.qrgen.ContactFragment
import app.qrgen.ContactInnerFragment
import app.qrgen.ContactOuterFragment
import app.qrgen.Code128Fragment
import app.qrgen.Code93Fragment
import app.qrgen.EmailFragment
import app.qrgen.Ean13Fragment
import app.qrgen.ItfFragment
import app.qrgen.PhoneFragment
import app.qrgen.QrGenerateFragment
import app.qrgen.SettingsFragment
import app.qrgen.TextFragment
import app.qrgen.UpcEInputFragment
import app.qrgen.GenerateQrCodeFragment
import com.master.scanner.activity.FeedbackActivity
import com.master.scanner.activity.MainActivity
import com.master.scanner.activity.PrivacyPolicyActivity
import com.tiny.rock.scanner.R

/**
 * The object is kept untyped, so type is the only thing that says which cast in onClick is valid
 * for it.
 */
class DispatchClickListener private constructor(
        val type: Int,
        val activity: Any
): View.OnClickListener {

    /**
     * Codes are not in declaration order, and each one must match its branch in onClick exactly,
     * or the cast there fails with a ClassCastException.
     */
    constructor(activity: PrivacyPolicyActivity): this(0, activity)

    constructor(fragment: ContactInnerFragment): this(7, fragment)

    constructor(fragment: ContactOuterFragment): this(8, fragment)

    constructor(fragment: PhoneFragment): this(9, fragment)

    constructor(fragment: Code128Fragment): this(1, fragment)

    constructor(fragment: Code93Fragment): this(2, fragment)

    constructor(fragment: SettingsFragment): this(10, fragment)

    constructor(fragment: TextFragment): this(11, fragment)

    constructor(fragment: ContactFragment): this(3, fragment)

    /**
     * Code 12 has no branch of its own and is handled by the else branch, so a new code needs its
     * own branch or it will be cast to UpcEInputFragment.
     */
    constructor(fragment: UpcEInputFragment): this(12, fragment)

    constructor(fragment: Ean13Fragment): this(4, fragment)

    constructor(fragment: EmailFragment): this(5, fragment)

    constructor(fragment: ItfFragment): this(6, fragment)

    /**
     * The clicked view is not read; the outcome depends only on type and the object held.
     */
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                (activity as PrivacyPolicyActivity).finish()
            }
            // These generator branches rely on the fragment being a child of QrGenerateFragment,
            // since parentFragment is cast to it.
            1 -> {
                ((activity as Code128Fragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            2 -> {
                ((activity as Code93Fragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            3 -> {
                ((activity as ContactFragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            4 -> {
                ((activity as Ean13Fragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            5 -> {
                ((activity as EmailFragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            6 -> {
                ((activity as ItfFragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            7 -> {
                ((activity as ContactInnerFragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            8 -> {
                val fragment = activity as ContactOuterFragment
                // Nothing happens unless the built data's displayResult has a non-whitespace
                // character.
                val object1 = fragment.buildQrData()
                if (!object1.displayResult.isBlank()) {
                    // The data and the "mine" type go into AppCache before generateQrCode is
                    // called on the target fragment, so both are already in place when that call
                    // runs.
                    AppCache.getInstance().put("generate_qr_code_info_object", object1, 2)
                    AppCache.getInstance().put("generate_qr_code_type", "mine", 2)

                    (fragment.activity as MainActivity).hideCurrentFragment()
                    ((fragment.activity as MainActivity).fragmentLists["generate_qr_code_outer_tag"] as GenerateQrCodeFragment).generateQrCode()
                    (fragment.activity as MainActivity).showFragment("generate_qr_code_outer_tag")
                }
                else {
                    // With blank input the screen stays as it is and only a short toast is shown.
                    Toast.makeText(fragment.requireContext(), R.string.input_not_empty, Toast.LENGTH_SHORT).show()
                }
            }
            9 -> {
                ((activity as PhoneFragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            10 -> {
                val fragment = activity as SettingsFragment
                // FeedbackActivity is launched with the fragment's host activity as the context.
                fragment.startActivity(Intent(fragment.requireActivity(), FeedbackActivity::class.java))
            }
            11 -> {
                ((activity as TextFragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
            else -> {
                ((activity as UpcEInputFragment).parentFragment as QrGenerateFragment).generateCurrent()
            }
        }
    }
}
