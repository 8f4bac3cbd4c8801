package app.collections;

/** Intrinsics' checks under the name some callers use. */
public final class NullChecks extends Intrinsics {
    private NullChecks() {
    }
}
