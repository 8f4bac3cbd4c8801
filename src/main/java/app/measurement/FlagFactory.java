/*
 * Builds Flags that all share the namespace given at construction. Each call returns a new Flag,
 * so asking twice for one name gives two separate objects.
 */
package app.measurement;

import android.net.Uri;

/** Registers flags under one namespace. */
public final class FlagFactory {
    private final Uri namespace;

    public FlagFactory(Uri namespace) {
        this.namespace = namespace;
    }

    public Flag<Boolean> booleanFlag(String name, boolean defaultValue) {
        return new Flag<>(namespace, name, defaultValue);
    }

    public Flag<Long> longFlag(String name, long defaultValue) {
        return new Flag<>(namespace, name, defaultValue);
    }
}
