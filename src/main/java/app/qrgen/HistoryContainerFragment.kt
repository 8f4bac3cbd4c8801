/*
 * Hosts two history pages in a ViewPager2 linked to a TabLayout, and reloads the visible page
 * whenever the fragment is unhidden. initViews sets the adapter, attaches the mediator and adds
 * the tab style listener, in that order. onHiddenChanged asks the adapter for historyFragment or
 * markFragment, depending on the selected tab. openHistoryTab moves the host activity to its fifth
 * fragment, hides the bottom navigation and schedules a delayed follow-up.
 */
package app.qrgen

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.master.scanner.activity.MainActivity2
import app.adapter.HistoryPagerAdapter
import app.ads.AdHelper
import app.base.BaseFragment2
import app.callbacks.DelegatingCallback
import app.installations.DispatchRunnable
import app.log.AppLog
import app.model.NoteResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class HistoryContainerFragment : BaseFragment2() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var historyPagerAdapter: HistoryPagerAdapter
    override fun initViews() {
        viewPager = findView(R.id.view_pager) as ViewPager2
        tabLayout = findView(R.id.tab_layout) as TabLayout
        historyPagerAdapter = HistoryPagerAdapter(this)
        viewPager.setAdapter(historyPagerAdapter)
        // A transparent ripple color removes the press ripple from the tabs.
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT))
        // TabLayoutMediator.attach requires the pager to already have its adapter, which is why
        // setAdapter comes first.
        TabLayoutMediator(tabLayout, viewPager, DelegatingCallback(this)).attach()
        tabLayout.addOnTabSelectedListener(TabStyleListener(this))
    }

    fun openHistoryTab() {
        val mainActivity = activity as MainActivity2
        // Assumes slot 4 holds a ScanResultFragment; its ad is loaded before that tab is selected.
        val scanResultFragment = mainActivity.fragments!![4] as ScanResultFragment
        scanResultFragment.loadAd()
        mainActivity.selectTab(4)
        mainActivity.setBottomNavVisible(false)
        // The no-argument Handler posts to the current thread's looper; DispatchRunnable runs 300
        // ms after the tab switch.
        Handler().postDelayed(DispatchRunnable(mainActivity), 300)
        AdHelper.instance.refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        AppLog.log("HistoryContainerFragment $hidden")
        if (!hidden) {
            // Position 0 reloads the history page and any other position reloads the mark page.
            // Either page may still be null if the adapter has not created it, and then nothing is
            // loaded.
            if (tabLayout.getSelectedTabPosition() == 0) {
                val fragment = historyPagerAdapter.historyFragment
                if (fragment != null) {
                    fragment.loadData()
                }
            } else {
                val fragment = historyPagerAdapter.markFragment
                if (fragment != null) {
                    fragment.loadData()
                }
            }
        }
    }

    override fun onShow() {
    }

    override fun handleBack(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_history_container
    }

    /**
     * Base-class hooks that return an empty text result of type TEXT.
     */
    override fun createQrData(): ParsedResult {
        val parsedResult = NoteResult()
        parsedResult.setText("")
        return parsedResult
    }

    override fun getQrType(): ResultType {
        return ResultType.TEXT
    }

    companion object {
        const val initialPage = 0
    }
}
