/*
 * Supplies a boolean measurement flag in the com.google.android.gms.measurement namespace,
 * defaulting to false.
 */
package app.measurement;

public final class InternalLimitsFlag implements BooleanSupplier {
    public static final Flag<Boolean> internalLimitsFlag;

    static {
        FlagFactory flagFactory = new FlagFactory(FlagNamespaces.forPackage("com.google.android.gms.measurement"));
        internalLimitsFlag = flagFactory.booleanFlag("measurement.validation.internal_limits_internal_event_params", false);
        // Registered for its id only; the returned flag is not kept
        flagFactory.longFlag("measurement.id.validation.internal_limits_internal_event_params", 0L);
    }

    @Override
    public final boolean get() {
        // Reads the flag's current value on every call rather than caching it here.
        return internalLimitsFlag.get().booleanValue();
    }
}
