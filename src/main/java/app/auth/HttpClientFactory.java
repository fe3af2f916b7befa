/*
 * Function0 factories that each build a freshly configured OkHttpClient, with kind choosing the
 * setup. DNS_CLIENT sends lookups through DnsResolver.handler and uses second-level timeouts.
 * PROBE_CLIENT uses millisecond-level timeouts. IMAGE_CLIENT is derived from ResponseCache.client
 * and gets its own dispatcher. invoke and create both build a new client on every call.
 */
package app.auth;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HttpClientFactory extends Lambda implements Function0 {
    public static final HttpClientFactory DNS_CLIENT = new HttpClientFactory(0);
    public static final HttpClientFactory PROBE_CLIENT = new HttpClientFactory(1);
    public static final HttpClientFactory IMAGE_CLIENT = new HttpClientFactory(2);
    public final int kind;

    public HttpClientFactory(int kind) {
        super(0);
        this.kind = kind;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return create();
            case 1:
                return create();
            default:
                return create();
        }
    }

    /**
     * Nothing is cached here, so callers that need one shared client must keep the returned
     * instance.
     */
    public final OkHttpClient create() {
        switch (this.kind) {
            case 0:
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Hostname lookups for this client go through DnsResolver.handler instead of
                // OkHttp's default system resolver.
                BootstrapDns dns = DnsResolver.handler;
                builder.dns(dns);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                builder.connectTimeout(2L, timeUnit);
                builder.readTimeout(2L, timeUnit);
                // callTimeout caps the whole call at 3 s, so a slow connect plus a slow read
                // cannot reach their combined 4 s.
                builder.callTimeout(3L, timeUnit);
                return builder.build();
            case 1:
                OkHttpClient.Builder probeBuilder = new OkHttpClient.Builder();
                TimeUnit probeUnit = TimeUnit.MILLISECONDS;
                probeBuilder.connectTimeout(1200L, probeUnit);
                probeBuilder.readTimeout(1200L, probeUnit);
                // Same pattern in milliseconds: 1200 ms each for connect and read, but 1500 ms for
                // the whole call.
                probeBuilder.callTimeout(1500L, probeUnit);
                return probeBuilder.build();
            default:
                OkHttpClient baseClient = ResponseCache.client;
                // getClass() here only makes a null ResponseCache.client throw
                // NullPointerException before newBuilder is reached.
                baseClient.getClass();
                // newBuilder keeps the base client's settings and shares its connection pool; only
                // the timeouts and dispatcher below are overridden.
                OkHttpClient.Builder imageBuilder = baseClient.newBuilder();
                TimeUnit imageUnit = TimeUnit.SECONDS;
                imageBuilder.connectTimeout(3L, imageUnit);
                imageBuilder.readTimeout(6L, imageUnit);
                Dispatcher dispatcher = new Dispatcher();
                // The separate Dispatcher lifts the per-host concurrency limit from OkHttp's
                // default of 5 to 12, for this client only.
                dispatcher.setMaxRequestsPerHost(12);
                imageBuilder.dispatcher(dispatcher);
                return imageBuilder.build();
        }
    }
}
