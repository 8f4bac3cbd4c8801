package app.util;

import android.view.View;

import com.google.android.material.color.MaterialColors;

/** Theme colour helpers of the material library, under the names the widgets call. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour the view's theme gives attr; throws when the theme lacks it. */
    public static int resolveColor(View view, int attr) {
        return MaterialColors.getColor(view, attr);
    }

    /** overlay drawn at overlayAlpha (0..1) over background. */
    public static int blend(int background, int overlay, float overlayAlpha) {
        return MaterialColors.layer(background, overlay, overlayAlpha);
    }
}
