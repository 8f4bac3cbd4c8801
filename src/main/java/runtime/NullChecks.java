package runtime;

/** app.collections.Intrinsics' checks (Kotlin's), for the activities. */
public final class NullChecks extends app.collections.Intrinsics {
    private NullChecks() {
    }
}
