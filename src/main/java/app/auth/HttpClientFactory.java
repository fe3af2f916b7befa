package app.auth;

import java.util.concurrent.TimeUnit;

public final class HttpClientFactory extends j2.g_2 implements i2.a_2 {
    public static final HttpClientFactory DNS_CLIENT = new HttpClientFactory(0);
    public static final HttpClientFactory PROBE_CLIENT = new HttpClientFactory(1);
    public static final HttpClientFactory IMAGE_CLIENT = new HttpClientFactory(2);
    public final int kind;

    public HttpClientFactory(int kind) {
        super(0);
        this.kind = kind;
    }

    @Override // i2.a_2
    public final Object c() {
        switch (this.kind) {
            case 0:
                return create();
            case 1:
                return create();
            default:
                return create();
        }
    }

    public final t2.v_2 create() {
        switch (this.kind) {
            case 0:
                t2.u_2 builder = new t2.u_2();
                y2.h_2 dns = DnsResolver.pool;
                v1.a_2.o(dns, "dns");
                if (!v1.a_2.e(dns, builder.k)) {
                    builder.C = null;
                }
                builder.k = dns;
                TimeUnit timeUnit = TimeUnit.SECONDS;
                builder.a(2L, timeUnit);
                builder.b(2L, timeUnit);
                builder.w = u2.b_2.b(3L, timeUnit);
                return new t2.v_2(builder);
            case 1:
                t2.u_2 probeBuilder = new t2.u_2();
                TimeUnit probeUnit = TimeUnit.MILLISECONDS;
                probeBuilder.a(1200L, probeUnit);
                probeBuilder.b(1200L, probeUnit);
                probeBuilder.w = u2.b_2.b(1500L, probeUnit);
                return new t2.v_2(probeBuilder);
            default:
                t2.v_2 baseClient = ResponseCache.client;
                baseClient.getClass();
                t2.u_2 imageBuilder = new t2.u_2(baseClient);
                TimeUnit imageUnit = TimeUnit.SECONDS;
                imageBuilder.a(3L, imageUnit);
                imageBuilder.b(6L, imageUnit);
                k0.i0_2 dispatcher = new k0.i0_2();
                dispatcher.h();
                dispatcher.i(12);
                imageBuilder.a = dispatcher;
                return new t2.v_2(imageBuilder);
        }
    }
}
