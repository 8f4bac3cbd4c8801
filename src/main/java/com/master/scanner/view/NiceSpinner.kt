/*
 * Keeps one mutable ArrayAdapter, built from the android:entries attribute and shared by the popup
 * list and the selectedIndex setter, which copies the chosen item into the view's text. A tap on
 * the view toggles the modal ListPopupWindow. A pick in the list updates selectedIndex, notifies
 * the listener, then queues a DispatchRunnable on this view.
 */
package com.master.scanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import androidx.appcompat.widget.AppCompatTextView
import app.installations.DispatchRunnable

/**
 * A text view that shows its chosen item and drops down the list of items (from the layout's
 * android:entries) when tapped.
 */
class NiceSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), View.OnClickListener, AdapterView.OnItemClickListener {

    /** Told which item the user picked. */
    interface OnSpinnerItemSelectedListener {
        fun onItemSelected(parent: NiceSpinner, view: View?, position: Int, id: Long)
    }

    val adapter: ArrayAdapter<CharSequence>
    /**
     * Must be a valid index into the adapter, because the setter reads adapter.getItem; the setter
     * does not run for the initial 0.
     */
    var selectedIndex = 0
        set(value) {
            field = value
            text = adapter.getItem(value)
        }
    private var listener: OnSpinnerItemSelectedListener? = null
    /**
     * Declared above the init block because Kotlin runs property initializers and init blocks in
     * textual order, and init configures popup.
     */
    private val popup = ListPopupWindow(context)

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.entries))
        // Without an entries attribute the list is empty and the text stays as the layout set it.
        val entries = a.getTextArray(0) ?: emptyArray()
        a.recycle()
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, entries.toMutableList())
        if (entries.isNotEmpty()) text = entries[0]
        popup.setAdapter(adapter)
        popup.anchorView = this
        popup.isModal = true
        popup.setOnItemClickListener(this)
        setOnClickListener(this)
    }

    fun setOnSpinnerItemSelectedListener(listener: OnSpinnerItemSelectedListener) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        if (popup.isShowing) dismissDropDown() else popup.show()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The index and text change before the listener is told, so the listener sees the new
        // state.
        selectedIndex = position
        listener?.onItemSelected(this, view, position, id)
        // Closed on the next pass of the loop, after the list has drawn the tap.
        post(DispatchRunnable(this))
    }

    fun dismissDropDown() {
        popup.dismiss()
    }
}
