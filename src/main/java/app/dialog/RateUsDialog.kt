/*
 * A Dialog subclass that builds its whole view in init: it inflates the layout, sets the window's
 * gravity and a transparent background, and attaches one shared click handler to each listed view.
 * The handler reads the listener only when a click happens, so a listener set after construction
 * through setButtonListener still receives clicks. Assigning width resizes the window each time.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

/**
 * A dialog showing [layoutId]; clicks on the views named in [clickIds] go to the button listener.
 * With [dismissOnClick] such a click also closes the dialog first.
 */
class RateUsDialog(
    context: Context,
    layoutId: Int,
    clickIds: IntArray,
    private val dismissOnClick: Boolean,
    gravity: Int
) : Dialog(context) {

    interface ButtonClickListener {
        fun onButtonClick(dialog: RateUsDialog, view: View)
    }

    private var buttonListener: ButtonClickListener? = null

    /** Window width in pixels; 0 keeps the layout's own width. */
    var width: Int = 0
        set(value) {
            field = value
            // Example: 600 gives a 600-pixel-wide window, and 0 or a negative value wraps the
            // content. The height always wraps.
            window?.setLayout(if (value > 0) value else ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    init {
        setContentView(layoutId)
        window?.setGravity(gravity)
        // Transparent, so only the layout's own drawing shows in place of the default window
        // frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        for (id in clickIds) {
            // An id that is not in the layout gives null and is skipped.
            findViewById<View>(id)?.setOnClickListener { view ->
                if (dismissOnClick) dismiss()
                // Runs after the dismissal when both apply. With no listener set, a click only
                // dismisses, or does nothing when dismissOnClick is false.
                buttonListener?.onButtonClick(this, view)
            }
        }
    }

    fun setButtonListener(listener: ButtonClickListener) {
        buttonListener = listener
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        setCanceledOnTouchOutside(dismiss)
    }
}
