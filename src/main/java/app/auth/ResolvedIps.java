package app.auth;

import java.util.List;

public final class ResolvedIps {
    public final List ips;
    public final long fetchedAt;

    public ResolvedIps(long fetchedAt, List ips) {
        v1.a_2.o(ips, "ips");
        this.ips = ips;
        this.fetchedAt = fetchedAt;
    }
}
