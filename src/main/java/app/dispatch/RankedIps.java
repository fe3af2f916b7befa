/*
 * The outcome of DnsResolver.select's latency probe: the addresses in ranked order, and whether
 * every probe failed (the host then gets a second probe before it is given up).
 */
package app.dispatch;

import java.util.List;

public final class RankedIps {
    public final List ips;
    public final boolean allDead;

    public RankedIps(List ips, boolean allDead) {
        this.ips = ips;
        this.allDead = allDead;
    }
}
