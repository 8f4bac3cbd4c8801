package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationView;

/**
 * Registered on a NavigationView's ViewTreeObserver: after each layout it tells the view whether it
 * lies under the status bar and the navigation bar, so it draws the inset foregrounds there.
 */
public class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final NavigationView navigationView;
    /** The view's screen location, refreshed on every layout. */
    public final int[] location = new int[2];
    public final NavigationPresenter presenter;

    public NavigationInsetsListener(NavigationView navigationView) {
        this.navigationView = navigationView;
        this.presenter = new NavigationPresenter(navigationView);
    }

    /**
     * Keeps the top padding of the view's menu list: the status bar height while the view lies
     * behind the status bar and has no header, else none.
     */
    public static class NavigationPresenter {
        public final NavigationView navigationView;
        public boolean behindStatusBar;

        public NavigationPresenter(NavigationView navigationView) {
            this.navigationView = navigationView;
        }

        public void updateTopPadding() {
            View menuView = navigationView.getChildAt(0);
            if (menuView == null) {
                return;
            }
            int topPadding = 0;
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(navigationView);
            if (behindStatusBar && navigationView.getHeaderCount() == 0 && insets != null) {
                topPadding = insets.getSystemWindowInsetTop();
            }
            menuView.setPadding(0, topPadding, 0, menuView.getPaddingBottom());
        }
    }

    @Override
    public void onGlobalLayout() {
        navigationView.getLocationOnScreen(location);
        // A view whose top sits at screen y = 0 lies under the status bar, so it draws the top
        // inset foreground.
        final boolean drawTopInsetForeground = location[1] == 0;
        NavigationPresenter presenter = this.presenter;
        // The presenter's padding is recomputed only when this state changes, not on every layout
        // pass.
        if (presenter.behindStatusBar != drawTopInsetForeground) {
            presenter.behindStatusBar = drawTopInsetForeground;
            presenter.updateTopPadding();
        }
        navigationView.setDrawTopInsetForeground(drawTopInsetForeground);

        Activity activity = null;
        Context context = navigationView.getContext();
        
        // Walk the ContextWrapper chain to find the hosting Activity. If none is found, the bottom
        // foreground setting is left unchanged.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        // getNavigationBarColor needs API 21.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isSystemWindow = activity.findViewById(android.R.id.content).getHeight()
                    == navigationView.getHeight();
            boolean isTransparentNavigationBar =
                    Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
            navigationView.setDrawBottomInsetForeground(isSystemWindow && isTransparentNavigationBar);
        }
    }
}
