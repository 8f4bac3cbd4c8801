/*
 * Supplies the two pages of a ViewPager2 and keeps the fragment last created for each position in
 * historyFragment or markFragment.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.qrgen.HistoryFragment
import app.qrgen.MarkFragment

/**
 * The two pages of the history tab: 0 is history, 1 is marks. Each page is kept once created so
 * the container can reload it.
 */
class HistoryPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    var historyFragment: HistoryFragment? = null
    var markFragment: MarkFragment? = null

    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 gives the mark page; with two items only 1 reaches it. Each
        // field stays null until that page is first created, and a recreated page replaces it.
        return if (position == 0) {
            HistoryFragment().also { historyFragment = it }
        } else {
            MarkFragment().also { markFragment = it }
        }
    }
}
