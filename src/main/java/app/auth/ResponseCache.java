/*
 * Holds the app's shared OkHttpClient instances and a small in-memory cache of text-like responses
 * keyed by URL. fetchCached checks the cache under lock, falls back to a GET through
 * clientNoCache, and passes qualifying bodies to storeCached, which enforces size limits by
 * evicting the least recently used entries. Within this class, cache and cacheSize change only
 * inside synchronized(lock) and always together.
 */
package app.auth;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

/** 应用级 HTTP 响应缓存 + 统一的 OkHttpClient。
 *  [client] 带 DnsResolver + 端口追踪拦截器；[clientNoCache] 由 client 派生、超时改为 7 秒。 */
public abstract class ResponseCache {
    // 全应用共用的 OkHttpClient
    public static final OkHttpClient client;
    /**
     * newBuilder() makes it share the pool, dispatcher, DnsResolver and port interceptor with
     * client.
     */
    public static final OkHttpClient clientNoCache;

    // 响应缓存状态
    public static final Object lock;
    /**
     * Access-ordered (third argument true): get() moves an entry to the end, so iteration starts
     * at the least recently used entry, which storeCached evicts first.
     */
    public static final java.util.LinkedHashMap<String, CacheRecord> cache;
    public static long cacheSize;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(4L, unit);
        builder.readTimeout(14L, unit);
        builder.followRedirects(true);
        builder.retryOnConnectionFailure(true);
        builder.connectionPool(new ConnectionPool(8, 5L, TimeUnit.MINUTES));
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequestsPerHost(8);
        builder.dispatcher(dispatcher);
        DnsResolver dns = DnsResolver.INSTANCE;
        builder.dns(dns);
        builder.addInterceptor(new PortTrackingInterceptor());
        client = builder.build();
        OkHttpClient.Builder noCacheBuilder = client.newBuilder();
        noCacheBuilder.readTimeout(7L, unit);
        clientNoCache = noCacheBuilder.build();
        lock = new Object();
        cache = new LinkedHashMap<>(64, 0.75F, true);
    }

    /** 缓存命中（1 分钟内）直接返回，未命中则走网络；json/text/xml 响应写入缓存。抛错由调用方处理。 */
    public static Pair fetchCached(String url) throws IOException {
        Pair hit = null;
        synchronized (lock) {
            CacheRecord entry = cache.get(url);
            if (entry != null) {
                // Example: an entry stored at t is returned until t+60000 ms; at t+60001 it is
                // removed and its size subtracted.
                if (System.currentTimeMillis() - entry.timestamp <= 60_000L) {
                    hit = new Pair(entry.bytes, entry.key);
                } else {
                    cache.remove(url);
                    cacheSize -= entry.bytes.length;
                }
            }
        }
        // The network call runs outside the lock, so a slow fetch does not block other lookups.
        if (hit != null) return hit;

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        builder.header("Accept", "*/*");
        Request request = builder.build();
        // 执行请求；无论成败都关闭响应
        Response response = clientNoCache.newCall(request).execute();
        Throwable failure = null;
        try {
            // The body is read before the status check, so a failing response is consumed but
            // never cached.
            byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            String ct = response.header("Content-Type");
            if (ct == null) ct = "application/json; charset=utf-8";
            // Matching is case-sensitive; a missing header defaults to a JSON type and is
            // therefore cached.
            if (StringsKt.contains(ct, "json", false) || StringsKt.contains(ct, "text", false) || StringsKt.contains(ct, "xml", false)) {
                storeCached(body, url, ct);
            }
            return new Pair(body, ct);
        } catch (Throwable t) {
            failure = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(response, failure);
        }
    }

    public static void storeCached(byte[] body, String url, String contentType) {
        int maxItemSize = 1_536 * 1024;           // 单条 ≤1.5MB
        int maxTotalSize = 6 * 1024 * 1024;       // 总上限 6MB
        if (body.length > maxItemSize) return;
        synchronized (lock) {
            // Replacing an existing URL subtracts the old body's size, so cacheSize stays exact.
            CacheRecord old = cache.put(url, new CacheRecord(contentType, System.currentTimeMillis(), body));
            if (old != null) cacheSize -= old.bytes.length;
            cacheSize += body.length;
            Iterator<Map.Entry<String, CacheRecord>> it = cache.entrySet().iterator();
            // Eviction walks from the least recently used entry: 5.8 MB cached plus a 0.5 MB body
            // exceeds 6 MB, so old entries go until the total is at most 6 MB. The new entry sits
            // last and is at most 1.5 MB, so it is never evicted itself.
            while (cacheSize > maxTotalSize && it.hasNext()) {
                Map.Entry<String, CacheRecord> e = it.next();
                cacheSize -= e.getValue().bytes.length;
                it.remove();
            }
        }
    }
}
