package app.auth;

import java.util.concurrent.ConcurrentHashMap;

/** 端口追踪拦截器——把请求用到的非 80/443 端口按主机记到 DnsResolver.servicePorts。 */
public final class PortTrackingInterceptor implements t2.s_2 {
    @Override public t2.a0_2 a(y2.f_2 chain) {
        j.w_2 req = chain.e;
        try {
            String host = req.b.d;
            int port = req.b.e;
            if (!host.isEmpty() && port > 0 && port != 80 && port != 443) {
                java.util.Set<Integer> set = DnsResolver.servicePorts.get(host);
                if (set == null) {
                    set = ConcurrentHashMap.newKeySet();
                    java.util.Set<Integer> old = DnsResolver.servicePorts.putIfAbsent(host, set);
                    if (old != null) set = old;
                }
                set.add(port);
            }
        } catch (Throwable ignored) {}
        return chain.b(req);
    }
}
