/*
 * Clears the generate fragment's state and shows it for clearText. It then checks that setText is
 * non-null, naming it toastMessage in the failure message, and returns an always-empty Bundle.
 */
package app.qrgen;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class BundleFactory {
    public static Bundle createBundle(QrGenerateFragment fragment, String clearText, String setText, String toastMessage) {
        fragment.clearGenerateState();
        fragment.showFragment(clearText);
        Intrinsics.checkNotNullParameter(setText, toastMessage);
        Bundle bundle = new Bundle();
        return bundle;
    }
}
