// Part of the Google Mobile Ads stand-in: the plain view every stand-in ad shows, marked as an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdPlaceholder {
    private AdPlaceholder() {
    }

    /** A grey box that reads "Ad" and the given line, described as an advertisement. */
    public static TextView create(Context context, String line) {
        TextView view = new TextView(context);
        view.setText("Ad\n" + line);
        view.setContentDescription("Advertisement");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        view.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        return view;
    }
}
