/*
 * Shares one process-wide supplier of LimitsParams, built on DefaultLimitsParams through
 * Suppliers.memoize; get returns whatever that supplier yields, typed as Object.
 */
package app.measurement;

import app.util.Suppliers;

public final class SingletonSupplier implements Supplier {
    public static final SingletonSupplier instance = new SingletonSupplier();
    public final Supplier<LimitsParams> supplier = Suppliers.memoize(new ProviderWrapper(new DefaultLimitsParams()));

    @Override
    public final Object get() {
        return this.supplier.get();
    }
}
