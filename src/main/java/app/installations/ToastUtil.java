/*
 * Shows a toast from a string resource using the fragment's context and the given duration.
 */
package app.installations;

import android.widget.Toast;

import app.qrgen.ScanResultFragment;

public final class ToastUtil {
    public static void showToast(ScanResultFragment fragment, int messageRes, int duration) {
        Toast.makeText(fragment.requireContext(), messageRes, duration).show();
    }
}
