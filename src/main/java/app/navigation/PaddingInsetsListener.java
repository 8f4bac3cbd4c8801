package app.navigation;

import android.view.View;

import k7.InsetsLayoutHelper;

import o0.ViewCompat;
import o0.WindowInsetsCompat;

public class PaddingInsetsListener implements InsetsLayoutHelper.InsetsApplier {

    public PaddingInsetsListener(InsetsOwner owner) {
    }

    @Override
    public WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets,
            InsetsLayoutHelper.PaddingState paddingState) {
        // Insets are added to the padding already in paddingState rather than replacing it.
        paddingState.bottom += insets.b();

        boolean isRtl = ViewCompat.d_2.d(v) == View.LAYOUT_DIRECTION_RTL;
        int startInset = insets.c();
        int endInset = insets.d();
        // In RTL the start inset belongs on the right, so the two insets swap sides.
        paddingState.left += isRtl ? endInset : startInset;
        paddingState.right += isRtl ? startInset : endInset;

        ViewCompat.d_2.k(v, paddingState.left, paddingState.top, paddingState.right, paddingState.bottom);
        return insets;
    }
}
