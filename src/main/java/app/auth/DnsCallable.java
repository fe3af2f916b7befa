package app.auth;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class DnsCallable implements Callable {
    public final int kind;
    public final Serializable arg;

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
                v1.a_2.o(hostname, "$hostname");
                DnsResolver dnsResolver = DnsResolver.INSTANCE;
                return DnsResolver.resolve(hostname);
            case 1:
                String host = (String) serializable;
                v1.a_2.o(host, "$host");
                InetAddress[] allByName = InetAddress.getAllByName(host);
                v1.a_2.n(allByName, "getAllByName(...)");
                return y1.h_2.l0(allByName);
            case 2:
                String url = (String) serializable;
                ConcurrentHashMap concurrentHashMap = ImageCache.pendingDownloads;
                v1.a_2.o(url, "$url");
                try {
                    return ImageCache.downloadToCache(url);
                } finally {
                    concurrentHashMap.remove(url);
                }
            default:
                InetAddress inetAddress = (InetAddress) serializable;
                v1.a_2.o(inetAddress, "$ia");
                DnsResolver dnsResolver2 = DnsResolver.INSTANCE;
                String hostAddress = inetAddress.getHostAddress();
                if (hostAddress == null) {
                    hostAddress = "";
                }
                return Boolean.valueOf(DnsResolver.measureLatency(true, hostAddress) >= 0);
        }
    }
}
