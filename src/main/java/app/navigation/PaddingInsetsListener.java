package app.navigation;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/**
 * Pads a bottom bar by the system window insets: the bottom one below it and, in the reading
 * direction, the side ones at its start and end. Registered with ViewUtils.doOnApplyWindowInsets.
 */
public class PaddingInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {

    public PaddingInsetsListener(View owner) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets,
            ViewUtils.RelativePadding paddingState) {
        // Insets are added to the padding already in paddingState rather than replacing it.
        paddingState.bottom += insets.getSystemWindowInsetBottom();

        boolean isRtl = ViewCompat.getLayoutDirection(v) == View.LAYOUT_DIRECTION_RTL;
        int startInset = insets.getSystemWindowInsetLeft();
        int endInset = insets.getSystemWindowInsetRight();
        // In RTL the start inset belongs on the right, so the two insets swap sides.
        paddingState.start += isRtl ? endInset : startInset;
        paddingState.end += isRtl ? startInset : endInset;

        ViewCompat.setPaddingRelative(v, paddingState.start, paddingState.top, paddingState.end, paddingState.bottom);
        return insets;
    }
}
