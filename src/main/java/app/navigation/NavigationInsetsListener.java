package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.material.navigation.NavigationView;

import k7.NavigationPresenter;

public class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final NavigationView navigationView;

    public NavigationInsetsListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onGlobalLayout() {
        navigationView.getLocationOnScreen(navigationView.w);
        // A view whose top sits at screen y = 0 lies under the status bar, so it draws the top
        // inset foreground.
        final boolean drawTopInsetForeground = navigationView.w[1] == 0;
        NavigationPresenter presenter = navigationView.t;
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
        if (activity != null && Build.VERSION.SDK_INT >= 21) {
            boolean isSystemWindow = activity.findViewById(android.R.id.content).getHeight()
                    == navigationView.getHeight();
            boolean isTransparentNavigationBar =
                    Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
            navigationView.setDrawBottomInsetForeground(isSystemWindow && isTransparentNavigationBar);
        }
    }
}
