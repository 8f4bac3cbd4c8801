/*
 * Caches one scan-result row's child views, found by id once at construction, so recycled rows can
 * be rebound without searching the layout again.
 */
package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.tiny.rock.scanner.R

class ScanResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Every id must exist in the row layout; a null lookup fails construction because these
     * properties are non-null.
     */
    val iconView: ImageView = view.findViewById(R.id.icon)
    val scanContentText: TextView = view.findViewById(R.id.scan_content)
    val typeText: TextView = view.findViewById(R.id.type)
    val timeText: TextView = view.findViewById(R.id.time)
    val markButton: RadioButton = view.findViewById(R.id.mark)
    val container: LinearLayoutCompat = view.findViewById(R.id.container)
}
