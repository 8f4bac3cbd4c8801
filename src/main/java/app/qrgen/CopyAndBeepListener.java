/*
 * One checked-change listener serves two switches: kind 0 saves the copy-to-clipboard setting and
 * any other kind saves the play-beep setting, each through fragment.saveBoolean with the new
 * checked state.
 */
package app.qrgen;

import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

public final class CopyAndBeepListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SettingsFragment fragment;

    public CopyAndBeepListener(SettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0:
                SettingsFragment fragment = this.fragment;
                // Fails fast with a null-pointer error if the listener was built with a null
                // fragment.
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.saveBoolean("preferences_copy_to_clipboard", isChecked);
                return;
            default:
                SettingsFragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                fragment2.saveBoolean("preferences_play_beep", isChecked);
                return;
        }
    }
}
