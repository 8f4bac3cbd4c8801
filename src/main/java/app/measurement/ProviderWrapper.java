/*
 * Every get returns the value given at construction, null included.
 */
package app.measurement;

/** Supplies the one value it wraps. */
public final class ProviderWrapper<T> implements Supplier<T> {
    private final T value;

    public ProviderWrapper(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
