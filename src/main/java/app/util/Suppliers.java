/*
 * Wraps a supplier so its delegate is called until one call succeeds, using double-checked locking
 * on the returned object.
 */
package app.util;

import app.measurement.Supplier;

public final class Suppliers {
    private Suppliers() {
    }

    /** A supplier that asks delegate once, on its first get(), and then always returns that value. */
    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        return new Supplier<T>() {
            // Because the field is volatile and is written after value, any thread that reads
            // initialized as true also sees value.
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            // If delegate.get throws, initialized stays false and the next get
                            // tries again; a null result is cached like any other.
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }
}
