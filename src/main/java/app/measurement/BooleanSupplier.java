/*
 * A single-method source of a boolean, read through get each time it is needed.
 */
package app.measurement;

public interface BooleanSupplier {
    boolean get();
}
