/*
 * Binds ScanInfo rows into item_history views and reports a row's mark toggle and tap through
 * HistoryAdapterListener. Rows are read from items by position and never copied, so a caller that
 * changes the list must notify the adapter itself. Both click handlers look up the row through
 * bindingAdapterPosition when the click happens, so a recycled or moved holder acts on its current
 * row. A click while the holder is unbound (NO_POSITION) is dropped.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.ScanInfo
import com.tiny.rock.scanner.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the rows of the history and mark lists; [items] is the caller's own list, refilled in
 * place before notifyDataSetChanged.
 */
class HistoryAdapter(val context: Context, val items: List<ScanInfo>) :
    RecyclerView.Adapter<ScanResultViewHolder>() {

    /** Gets a row's mark toggle and a row's tap. */
    interface HistoryAdapterListener {
        /**
         * markStatus is the state after the flip, already stored in the row's ScanInfo.
         */
        fun onItemMarkClicked(position: Int, markStatus: Boolean)
        fun onItemExposed(position: Int)
    }

    var listener: HistoryAdapterListener? = null

    /**
     * Shared by every bind; the pattern stops at minutes, so two scans in the same minute show the
     * same time.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanResultViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
        return ScanResultViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ScanResultViewHolder, position: Int) {
        val info = items[position]
        holder.iconView.setImageDrawable(info.typeIcon)
        holder.scanContentText.text = info.scanContent
        holder.typeText.text = info.type
        holder.timeText.text = timeFormat.format(Date(info.scanTime))
        holder.markButton.isSelected = info.isMark
        // The toggle flips the row's flag first, so the listener gets the new state.
        holder.markButton.setOnClickListener {
            // Read at click time, because the position passed to onBindViewHolder is stale after
            // rows are inserted or removed above this one.
            val row = holder.bindingAdapterPosition
            if (row != RecyclerView.NO_POSITION) {
                val item = items[row]
                item.isMark = !item.isMark
                holder.markButton.isSelected = item.isMark
                listener?.onItemMarkClicked(row, item.isMark)
            }
        }
        // A tap anywhere on the row; the listener gets only the position.
        holder.container.setOnClickListener {
            val row = holder.bindingAdapterPosition
            if (row != RecyclerView.NO_POSITION) {
                listener?.onItemExposed(row)
            }
        }
    }
}
