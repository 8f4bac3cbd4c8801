/*
 * Routes clicks from one feedback screen and several code-input screens through a single listener
 * class. Each constructor overload pairs its target's type with a fixed action code. onClick
 * switches on that code, casts the stored target back to the matching type and acts on it. The
 * feedback activity is closed, the contact screen opens the main activity's drawer, and every
 * other screen asks its parent generator fragment to build the current code.
 */
package app.click

import android.view.Gravity
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

import com.master.scanner.activity.FeedbackActivity
import com.master.scanner.activity.MainActivity

import app.qrgen.AztecFragment
import app.qrgen.CalendarFragment
import app.qrgen.Code39Fragment
import app.qrgen.CodaBarFragment
import app.qrgen.ContactOuterFragment
import app.qrgen.DataMatrixFragment
import app.qrgen.Ean8Fragment
import app.qrgen.LocationFragment
import app.qrgen.Pdf417Fragment
import app.qrgen.QrGenerateFragment
import app.qrgen.SmsFragment
import app.qrgen.UpcAInputFragment
import app.qrgen.UrlFragment

/**
 * Each listener serves one target, and both properties are fixed when it is built, so a view needs
 * a new listener to change its action.
 */
class ActionClickListener : View.OnClickListener {

    /**
     * Takes the values 0 through 12, each set by exactly one constructor, so a code always
     * identifies the runtime type of target.
     */
    val actionId: Int
    /**
     * Held as Any and cast back in onClick. The reference keeps the activity or fragment reachable
     * for as long as the listener is.
     */
    val target: Any

    constructor(target: FeedbackActivity) {
        actionId = 0
        this.target = target
    }

    constructor(target: ContactOuterFragment) {
        actionId = 8
        this.target = target
    }

    constructor(target: Pdf417Fragment) {
        actionId = 9
        this.target = target
    }

    constructor(target: AztecFragment) {
        actionId = 1
        this.target = target
    }

    constructor(target: Code39Fragment) {
        actionId = 2
        this.target = target
    }

    constructor(target: CalendarFragment) {
        actionId = 3
        this.target = target
    }

    constructor(target: SmsFragment) {
        actionId = 10
        this.target = target
    }

    constructor(target: CodaBarFragment) {
        actionId = 4
        this.target = target
    }

    constructor(target: UpcAInputFragment) {
        actionId = 11
        this.target = target
    }

    constructor(target: DataMatrixFragment) {
        actionId = 5
        this.target = target
    }

    constructor(target: UrlFragment) {
        actionId = 12
        this.target = target
    }

    constructor(target: Ean8Fragment) {
        actionId = 6
        this.target = target
    }

    constructor(target: LocationFragment) {
        actionId = 7
        this.target = target
    }

    /**
     * The clicked view is ignored, so one listener gives the same action whichever view it is
     * attached to.
     */
    override fun onClick(view: View) {
        // Input fragments hand the click to their parent QRTypeFragment; 8 opens the main drawer
        when (actionId) {
            // Finishing closes the feedback screen rather than going back inside it.
            0 -> (this.target as FeedbackActivity).finish()
            // Throws ClassCastException unless the parent is a QrGenerateFragment; the same holds for every
            // fragment branch here.
            1 -> ((this.target as AztecFragment).parentFragment as QrGenerateFragment).generateCurrent()
            2 -> ((this.target as Code39Fragment).parentFragment as QrGenerateFragment).generateCurrent()
            3 -> ((this.target as CalendarFragment).parentFragment as QrGenerateFragment).generateCurrent()
            4 -> ((this.target as CodaBarFragment).parentFragment as QrGenerateFragment).generateCurrent()
            5 -> ((this.target as DataMatrixFragment).parentFragment as QrGenerateFragment).generateCurrent()
            6 -> ((this.target as Ean8Fragment).parentFragment as QrGenerateFragment).generateCurrent()
            7 -> ((this.target as LocationFragment).parentFragment as QrGenerateFragment).generateCurrent()
            8 -> {
                // Throws ClassCastException unless activity is a MainActivity.
                val layout: DrawerLayout = ((this.target as ContactOuterFragment).activity as MainActivity).drawerLayout
                // START is the left edge in left-to-right layouts and the right edge in
                // right-to-left ones.
                layout.openDrawer(Gravity.START)
            }
            9 -> ((this.target as Pdf417Fragment).parentFragment as QrGenerateFragment).generateCurrent()
            10 -> ((this.target as SmsFragment).parentFragment as QrGenerateFragment).generateCurrent()
            11 -> ((this.target as UpcAInputFragment).parentFragment as QrGenerateFragment).generateCurrent()
            else -> ((this.target as UrlFragment).parentFragment as QrGenerateFragment).generateCurrent()
        }
    }
}
