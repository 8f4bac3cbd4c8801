/*
 * Holds a flag's namespace and name next to its default value. get always returns that default, so
 * the namespace and name only label the flag.
 */
package app.measurement;

import android.net.Uri;

/** A named flag in a namespace; reads give the value it was registered with. */
public final class Flag<T> {
    public final Uri namespace;
    public final String name;
    private final T defaultValue;

    Flag(Uri namespace, String name, T defaultValue) {
        this.namespace = namespace;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }
}
