/*
 * Styles a TabLayout's tab labels by selection state. On select or unselect, it gives the tab a
 * custom view from tab_text_layout if it has none, then applies the selected or unselected text
 * style to that view's text1 TextView. Reselecting does nothing.
 */
package app.qrgen;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.tiny.rock.scanner.R;

import kotlin.jvm.internal.Intrinsics;

public final class TabStyleListener implements TabLayout.OnTabSelectedListener {
    /**
     * Used only for its context; requireContext throws if the fragment is detached.
     */
    public final HistoryContainerFragment owner;

    public TabStyleListener(HistoryContainerFragment historyContainerFragment) {
        this.owner = historyContainerFragment;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        // Tabs created without a custom view get one on their first selection change, so the
        // lookup below always has a layout to search.
        if (tab.getCustomView() == null) {
            tab.setCustomView(R.layout.tab_text_layout);
        }
        View view = tab.getCustomView();
        // Throws if the tab still has no custom view after the set.
        Intrinsics.checkNotNull(view);
        ((TextView) view.findViewById(android.R.id.text1)).setTextAppearance(this.owner.requireContext(), R.style.TabLayoutTextSelected);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        // Same lazy setup as in onTabSelected, so a tab first seen being unselected also gets the
        // layout.
        if (tab.getCustomView() == null) {
            tab.setCustomView(R.layout.tab_text_layout);
        }
        View view = tab.getCustomView();
        Intrinsics.checkNotNull(view);
        ((TextView) view.findViewById(android.R.id.text1)).setTextAppearance(this.owner.requireContext(), R.style.TabLayoutTextUnSelected);
    }
}
