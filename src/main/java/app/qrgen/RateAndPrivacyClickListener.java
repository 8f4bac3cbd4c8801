/*
 * Click listener for two settings rows. Type 0 shows the rate-us dialog, logs a
 * "rate_popup_expose" analytics event, resets the fragment's rateLevel and the dialog's star bar
 * to zero, and attaches a fresh RatingListener. Any other type opens PrivacyPolicyActivity.
 */
package app.qrgen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.master.scanner.ScannerApplication;
import com.master.scanner.activity.PrivacyPolicyActivity;
import com.master.scanner.view.RatingBar;
import com.tiny.rock.scanner.R;

import kotlin.jvm.internal.Intrinsics;
import rating.RatingListener;

public final class RateAndPrivacyClickListener implements View.OnClickListener {
    public final int type;
    public final SettingsFragment fragment;

    public RateAndPrivacyClickListener(SettingsFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                SettingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Dialog rateUsDialog = fragment.rateUsDialog;
                // An unset rateUsDialog makes the next call throw
                // UninitializedPropertyAccessException. The throw null after it is never reached
                // and only ends that branch for the compiler.
                if (rateUsDialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rateUsDialog");
                    throw null;
                }
                rateUsDialog.show();
                Bundle bundle = new Bundle();
                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(ScannerApplication.Companion.getInstance());
                instance.logEvent("rate_popup_expose", bundle);
                // Together with setStar(0) below, this makes each showing start from zero stars
                // rather than the last rating.
                fragment.rateLevel = 0.0F;
                Dialog dialog = fragment.rateUsDialog;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rateUsDialog");
                    throw null;
                }
                RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rate);
                ratingBar.setStar(0.0f);
                // A new listener is set on each click, replacing any earlier one on the same bar.
                ratingBar.setOnRatingChangeListener(new RatingListener(fragment));
                return;
            default:
                Fragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                // requireActivity throws if the fragment is not attached to an activity.
                fragment2.startActivity(new Intent(fragment2.requireActivity(), PrivacyPolicyActivity.class));
                return;
        }
    }
}
