/*
 * A single-method source of a T value, read through get.
 */
package app.measurement;

public interface Supplier<T> {
    T get();
}
