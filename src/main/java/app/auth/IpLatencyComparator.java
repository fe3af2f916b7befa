/*
 * Orders InetAddress values by latency read from a shared map keyed by host-address string, lowest
 * first.
 */
package app.auth;

import java.net.InetAddress;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class IpLatencyComparator implements Comparator {
    public final ConcurrentHashMap latencyByIp;

    public IpLatencyComparator(ConcurrentHashMap latencyByIp) {
        this.latencyByIp = latencyByIp;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        String hostAddress = ((InetAddress) first).getHostAddress();
        if (hostAddress == null) {
            hostAddress = "";
        }
        ConcurrentHashMap latencyByIp = this.latencyByIp;
        Long l = (Long) latencyByIp.get(hostAddress);
        // An address with no map entry gets Long.MAX_VALUE and sorts after every measured one; a
        // null host address is looked up under the empty key.
        if (l == null) {
            l = Long.MAX_VALUE;
        }
        String hostAddress2 = ((InetAddress) second).getHostAddress();
        Long l2 = (Long) latencyByIp.get(hostAddress2 != null ? hostAddress2 : "");
        if (l2 == null) {
            l2 = Long.MAX_VALUE;
        }
        // Example: latencies 40 and 120 give a negative result, putting the 40 address first; two
        // unmeasured addresses compare equal.
        return Intrinsics.compare(l, l2);
    }
}
