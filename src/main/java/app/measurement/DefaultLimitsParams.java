/*
 * An empty final LimitsParams: an instance with no values of its own.
 */
package app.measurement;

public final class DefaultLimitsParams implements LimitsParams {
}
