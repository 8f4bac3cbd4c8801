/*
 * Routes clicks from a WifiFragment's views by type: 0 triggers generation on the parent fragment,
 * and any other value toggles the clicked view.
 */
package app.qrgen

import android.view.View

class ClickHandler(owner: WifiFragment, type: Int) : View.OnClickListener {
    val owner: WifiFragment
    val type: Int

    init {
        this.owner = owner
        this.type = type
    }

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val createFragment: QrGenerateFragment = owner.parentFragment as QrGenerateFragment
                createFragment.generateCurrent()
            }

            else -> {
                // The selection is flipped first, so owner.hidden receives the new state.
                view.isSelected = view.isSelected.not()
                owner.hidden = view.isSelected
            }
        }
    }
}
