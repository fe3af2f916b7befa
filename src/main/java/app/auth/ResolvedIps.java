/*
 * Immutable pairing of a non-null list of resolved addresses with the fetchedAt time value
 * recorded for them.
 */
package app.auth;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ResolvedIps {
    public final List ips;
    public final long fetchedAt;

    public ResolvedIps(long fetchedAt, List ips) {
        Intrinsics.checkNotNullParameter(ips, "ips");
        this.ips = ips;
        this.fetchedAt = fetchedAt;
    }
}
