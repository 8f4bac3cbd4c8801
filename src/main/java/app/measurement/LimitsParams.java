package app.measurement;

/** The measurement limits that SingletonSupplier hands out. */
public interface LimitsParams {
}
