/*
 * Records, per host, each non-80/443 port seen in outgoing requests into DnsResolver.servicePorts,
 * then lets the request proceed unchanged.
 */
package app.auth;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** 端口追踪拦截器——把请求用到的非 80/443 端口按主机记到 DnsResolver.servicePorts。 */
public final class PortTrackingInterceptor implements Interceptor {
    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request req = chain.request();
        try {
            String host = req.url().host();
            int port = req.url().port();
            if (!host.isEmpty() && port > 0 && port != 80 && port != 443) {
                java.util.Set<Integer> set = (java.util.Set<Integer>) DnsResolver.servicePorts.get(host);
                if (set == null) {
                    set = ConcurrentHashMap.newKeySet();
                    // putIfAbsent settles a race between two requests for a new host: the loser
                    // adopts the winner's set, so no port is lost.
                    java.util.Set<Integer> old = (java.util.Set<Integer>) DnsResolver.servicePorts.putIfAbsent(host, set);
                    if (old != null) set = old;
                }
                set.add(port);
            }
        } catch (Throwable ignored) {}
        return chain.proceed(req);
    }
}
