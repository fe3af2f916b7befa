/*
 * A Callable that runs one of four background jobs picked by kind, casting arg to the type that
 * job expects. Kind 0 resolves a hostname through DnsResolver. Kind 1 uses the system resolver and
 * returns the addresses as a list. Kind 2 downloads a URL through ImageCache. Any other kind
 * measures an address's latency and reports whether that succeeded.
 */
package app.auth;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class DnsCallable implements Callable {
    public final int kind;
    public final Serializable arg;

    /**
     * arg must match kind: a String for 0, 1 and 2, and an InetAddress otherwise; a mismatch fails
     * with ClassCastException inside call(), not here.
     */
    public DnsCallable(Serializable arg, int kind) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws UnknownHostException, NoSuchAlgorithmException {
        int kind = this.kind;
        Serializable serializable = this.arg;
        switch (kind) {
            case 0:
                String hostname = (String) serializable;
                Intrinsics.checkNotNullParameter(hostname, "$hostname");
                DnsResolver dnsResolver = DnsResolver.INSTANCE;
                return DnsResolver.resolve(hostname);
            case 1:
                String host = (String) serializable;
                Intrinsics.checkNotNullParameter(host, "$host");
                // getAllByName throws UnknownHostException when the host cannot be resolved, and
                // call() lets it propagate to whoever runs the Callable.
                InetAddress[] allByName = InetAddress.getAllByName(host);
                Intrinsics.checkNotNullExpressionValue(allByName, "getAllByName(...)");
                return ArraysKt.toList(allByName);
            case 2:
                String url = (String) serializable;
                ConcurrentHashMap concurrentHashMap = ImageCache.pendingDownloads;
                Intrinsics.checkNotNullParameter(url, "$url");
                // The finally removes the url from ImageCache.pendingDownloads whether
                // downloadToCache returns or throws.
                try {
                    return ImageCache.downloadToCache(url);
                } finally {
                    concurrentHashMap.remove(url);
                }
            default:
                InetAddress inetAddress = (InetAddress) serializable;
                Intrinsics.checkNotNullParameter(inetAddress, "$ia");
                DnsResolver dnsResolver2 = DnsResolver.INSTANCE;
                String hostAddress = inetAddress.getHostAddress();
                // A null host address is probed as an empty string rather than failing.
                if (hostAddress == null) {
                    hostAddress = "";
                }
                // Only a negative measureLatency result counts as failure, so 35 gives true, 0
                // gives true and -1 gives false.
                return Boolean.valueOf(DnsResolver.measureLatency(true, hostAddress) >= 0);
        }
    }
}
