/*
 * Builds a content URI with the package name encoded as one path segment, so a character such as
 * '/' stays inside it.
 */
package app.measurement;

import android.net.Uri;

public final class FlagNamespaces {
    private FlagNamespaces() {
    }

    /** The flag-store address of a package's flags. */
    public static Uri forPackage(String packageName) {
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(packageName));
    }
}
