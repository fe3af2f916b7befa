/*
 * Resolves host names for OkHttp by trying the system resolver, then DNS-over-HTTPS endpoints,
 * then HTTPDNS servers, and keeps the answers in a per-host cache. Every source hands its raw
 * addresses to select. select rejects wildcard-looking and blacklisted answers, orders the rest by
 * TCP connect time, and writes either a positive cache entry with an expiry or a negative entry
 * that blocks the host for five minutes. lookup is the OkHttp entry point: it returns IP literals
 * and cached hosts directly, and lets concurrent callers for the same host wait on one registered
 * task. All state lives in static concurrent maps and executors keyed by host name, so every
 * instance, including INSTANCE, shares it.
 */
package app.auth;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.RankedIps;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class DnsResolver implements Dns {
    private static final String LOG_TAG = "LTVJS";

    /** HTTPDNS is skipped until this time once every server came back without a result. */
    public static volatile long hdnsDisabledUntil;
    /**
     * Shared instance handed to OkHttp; it holds no per-instance state, since all fields are
     * static.
     */
    public static final DnsResolver INSTANCE = new DnsResolver();
    /**
     * HTTPDNS servers, queried one at a time in this order by resolve until one yields a usable
     * answer.
     */
    public static final String[] hdnsIps = {"203.107.1.33", "203.107.1.34", "203.107.1.35"};
    /**
     * DNS-over-HTTPS endpoints, tried in this order by queryDoh, each with the JSON query form
     * (name and type parameters, application/dns-json).
     */
    public static final String[] dohUrls = {"https://doh.pub/dns-query", "https://dns.alidns.com/resolve"};
    /**
     * Maps each DoH endpoint's host name to two fixed IP addresses.
     */
    public static final Map dohBootstrap;
    /** Known fake answers; entries ending in '.' match as prefixes, the others exactly. */
    public static final String[] pollutedPrefixes;
    /**
     * Positive cache from host name to ResolvedIps, whose first constructor argument is the
     * epoch-millisecond expiry that lookup and resolve compare against the current time.
     */
    public static final ConcurrentHashMap cache;
    /**
     * Host name to the epoch-millisecond time until which the system resolver counts as failing
     * for that host; resolve sets it for ten minutes after a system lookup gives no usable result.
     */
    public static final ConcurrentHashMap sysFailedUntil;
    /**
     * Host name to the FutureTask currently registered for it, so concurrent lookup calls wait on
     * that task instead of starting their own.
     */
    public static final ConcurrentHashMap inFlight;
    /**
     * Runs the system resolver calls so resolve can bound each one to 1500 ms.
     */
    public static final ExecutorService sysExecutor;
    /**
     * Negative cache from host name to epoch-millisecond expiry; while the expiry lies in the
     * future, lookup and resolve throw UnknownHostException at once. select writes entries and
     * clears them on success; readers drop them once expired.
     */
    public static final ConcurrentHashMap negativeCache;
    public static final ConcurrentHashMap lastFailures;
    /**
     * Host name to a set of ports; a non-empty set lets select accept a host whose addresses
     * failed every probe, cached for only 30 seconds.
     */
    public static final ConcurrentHashMap servicePorts;
    /**
     * Runs the connect probes launched by select, at most four at a time.
     */
    public static final ExecutorService probeExecutor;
    public static final BootstrapDns handler;
    /**
     * OkHttp client for DoH requests, built on first use.
     */
    public static final Lazy dohProvider;
    /**
     * OkHttp client for HTTPDNS requests, built on first use.
     */
    public static final Lazy hdnsProvider;

    static {
        Pair[] bootstrap = new Pair[2];
        bootstrap[0] = new Pair("doh.pub", new String[]{"1.12.12.12", "120.53.53.53"});
        bootstrap[1] = new Pair("dns.alidns.com", new String[]{"223.5.5.5", "223.6.6.6"});
        dohBootstrap = MapsKt.mapOf(bootstrap);
        pollutedPrefixes = new String[]{"45.114.11.", "104.244.43.", "199.16.156.", "31.13.94.", "31.13.71.",
                "168.143.162.", "8.7.198.", "4.36.66.", "54.76.135.", "189.163.17.", "49.2.123.", "211.94.66.",
                "216.234.179.", "93.46.8.", "78.16.49.", "159.106.121.", "203.98.7.", "243.185.187.",
                "253.157.14.", "64.33.88.", "59.24.3.173", "46.82.174.68", "37.61.54.158", "12.216.80.26"};
        cache = new ConcurrentHashMap<>();
        sysFailedUntil = new ConcurrentHashMap<>();
        inFlight = new ConcurrentHashMap<>();
        sysExecutor = Executors.newFixedThreadPool(4, new NamedThreadFactory(0));
        negativeCache = new ConcurrentHashMap<>();
        lastFailures = new ConcurrentHashMap<>();
        servicePorts = new ConcurrentHashMap<>();
        probeExecutor = Executors.newFixedThreadPool(4, new NamedThreadFactory(1));
        handler = new BootstrapDns(0);
        dohProvider = LazyKt.lazy(HttpClientFactory.DNS_CLIENT);
        hdnsProvider = LazyKt.lazy(HttpClientFactory.PROBE_CLIENT);
    }

    /**
     * Filters and ranks the addresses found for host and updates the caches; ttl is in
     * milliseconds. Returns the ordered list, or null when the answer looks like a wildcard, is
     * fully blacklisted, or is unreachable and the host has no service ports.
     */
    public static List<InetAddress> select(long ttl, String host, ArrayList<InetAddress> resolved) {
        // More than eight A records is taken as wildcard resolution: the host is negatively cached
        // for five minutes (300000 ms) and nothing is returned.
        if (resolved.size() > 8) {
            negativeCache.put(host, System.currentTimeMillis() + 300000L);
            Log.w(LOG_TAG, "dns wildcard " + host + " (" + resolved.size() + " 个 A 记录，泛解析，负缓存 5min)");
            return null;
        }
        ArrayList list = new ArrayList();
        for (InetAddress inetAddress : resolved) {
            // A null host address becomes an empty string so the blacklist comparison still runs.
            String addr = inetAddress.getHostAddress();
            if (addr == null) {
                addr = "";
            }
            boolean polluted = false;
            for (String prefix : pollutedPrefixes) {
                if (StringsKt.endsWith(prefix, ".", false) ? StringsKt.startsWith(addr, prefix, false) : Intrinsics.areEqual(addr, prefix)) {
                    polluted = true;
                    break;
                }
            }
            if (!polluted) {
                list.add(inetAddress);
            }
        }
        // Every address was blacklisted; the host is rejected without a negative entry, so the
        // next lookup queries again.
        if (list.isEmpty()) {
            Log.w(LOG_TAG, "dns fake " + host + " -> " + CollectionsKt.joinToString(resolved, ",", "", "", -1, "...", SimpleFunction.HOST_ADDRESS) + " (污染黑名单，丢弃)");
            return null;
        }
        RankedIps ranked;
        // A single address is probed on port 443 only; a negative latency, meaning no connect
        // within 700 ms, marks the result as all dead.
        if (list.size() < 2) {
            InetAddress only = (InetAddress) (list.isEmpty() ? null : list.get(0));
            if (only == null) {
                ranked = new RankedIps(list, false);
            } else {
                String ip = only.getHostAddress();
                if (ip == null) {
                    ip = "";
                }
                long latency = measureLatency(true, ip);
                ranked = new RankedIps(list, latency < 0);
            }
        } else {
            // Only the first four addresses are probed, in parallel on probeExecutor; each
            // CheckTask gets the shared latencyMap and the latch, and results are read back by
            // host address string.
            List top4 = CollectionsKt.take(list, 4);
            final ConcurrentHashMap latencyMap = new ConcurrentHashMap();
            CountDownLatch top2 = new CountDownLatch(top4.size());
            Iterator it = top4.iterator();
            while (it.hasNext()) {
                probeExecutor.execute(new CheckTask((InetAddress) it.next(), latencyMap, top2, 8));
            }
            try {
                // Waits at most one second; a probe with no entry in latencyMap by then counts as
                // -1, a failure. An interrupt only ends the wait early.
                top2.await(1000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException unused) {
            }
            // All probes failed unless at least one address reported a latency.
            boolean allFailed = true;
            if (!top4.isEmpty()) {
                Iterator it2 = top4.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    InetAddress address = (InetAddress) it2.next();
                    String ip = address.getHostAddress();
                    if (ip == null) {
                        ip = "";
                    }
                    Long l = (Long) latencyMap.get(ip);
                    if (l == null) {
                        l = -1L;
                    }
                    Intrinsics.checkNotNull(l);
                    if (l.longValue() >= 0) {
                        allFailed = false;
                        break;
                    }
                }
            }
            // The probed addresses are reordered by IpLatencyComparator over the measured
            // latencies; the ranking is logged only when the first address changes.
            List sorted = CollectionsKt.sortedWith(top4, new IpLatencyComparator(latencyMap));
            if (!sorted.isEmpty() && sorted.get(0) != top4.get(0)) {
                Log.i(LOG_TAG, "dns rank " + CollectionsKt.joinToString(top4, ",", "", "", -1, "...", new TaskFunction(0, latencyMap)));
            }
            // Example: with six filtered addresses, the four probed ones come first in ranked
            // order, followed by the fifth and sixth in their resolver order, unprobed.
            if (list.size() > top4.size()) {
                // Addresses beyond the probed ones, in their original order.
                int skip = top4.size();
                if (skip < 0) {
                    throw new IllegalArgumentException("Requested element count " + skip + " is less than zero.");
                }
                List rest;
                if (skip == 0) {
                    rest = CollectionsKt.toList(list);
                } else {
                    int remaining = list.size() - skip;
                    if (remaining <= 0) {
                        rest = CollectionsKt.emptyList();
                    } else if (remaining == 1) {
                        if (list.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        rest = CollectionsKt.listOf(list.get(CollectionsKt.getLastIndex(list)));
                    } else {
                        ArrayList tail = new ArrayList(remaining);
                        int size = list.size();
                        for (int i = skip; i < size; i++) {
                            tail.add(list.get(i));
                        }
                        rest = tail;
                    }
                }
                sorted = CollectionsKt.plus(sorted, rest);
            }
            ranked = new RankedIps(sorted, allFailed);
        }
        boolean allDead = ranked.allDead;
        Object rankedIps = ranked.ips;
        // When the first round found nothing reachable, the first two filtered addresses are
        // probed again with DnsCallable. Each result is awaited for up to 1200 ms in turn, and the
        // host is kept if any returns true.
        if (allDead) {
            // Re-probe the first two addresses before giving up on the host.
            boolean reachable;
            try {
                Iterable iterable = CollectionsKt.take(list, 2);
                ArrayList futures = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (InetAddress address : (Iterable<InetAddress>) iterable) {
                    futures.add(probeExecutor.submit(new DnsCallable(address, 3)));
                }
                reachable = false;
                for (Object future : futures) {
                    Object ok = ((Future) future).get(1200L, TimeUnit.MILLISECONDS);
                    if ((Boolean) ok) {
                        reachable = true;
                        break;
                    }
                }
            } catch (Exception unused) {
                // Any failure while re-probing, including a timeout, keeps the host rather than
                // rejecting it.
                reachable = true;
            }
            if (!reachable) {
                // A host with known service ports keeps its addresses despite failing the probes;
                // they are cached for only 30 seconds and any negative entry is cleared.
                Collection ports = (Set) servicePorts.get(host);
                if (ports != null && !ports.isEmpty()) {
                    Log.w(LOG_TAG, "dns no-443 " + host + " -> " + CollectionsKt.joinToString(list, ",", "", "", -1, "...", SimpleFunction.HOST_ADDRESS) + " (业务端口 " + servicePorts.get(host) + "，放行)");
                    List ips = (List) rankedIps;
                    long expiresAt = System.currentTimeMillis() + 30000L;
                    cache.put(host, new ResolvedIps(expiresAt, ips));
                    negativeCache.remove(host);
                    return ips;
                }
                // Without service ports the host is negatively cached for five minutes and null is
                // returned.
                negativeCache.put(host, System.currentTimeMillis() + 300000L);
                Log.w(LOG_TAG, "dns dead " + host + " -> " + CollectionsKt.joinToString(list, ",", "", "", -1, "...", SimpleFunction.HOST_ADDRESS) + " (全不可达，负缓存 5min)");
                return null;
            }
            Log.i(LOG_TAG, "dns reprobe ok " + host + " (首轮误判，放行)");
        }
        // The cache lifetime is the given TTL held between one and ten minutes: 120000 ms stays as
        // is, 30000 ms becomes 60000 ms, and one hour becomes 600000 ms.
        long ttlMillis = RangesKt.coerceIn(ttl, 60000L, 600000L);
        List ips = (List) rankedIps;
        long expiresAt = System.currentTimeMillis() + ttlMillis;
        cache.put(host, new ResolvedIps(expiresAt, ips));
        // A successful result clears any earlier negative entry for the host.
        negativeCache.remove(host);
        return ips;
    }

    /**
     * Queries each DoH endpoint in order and returns the first non-null result of select; returns
     * null when every endpoint errors, answers without A records, or is rejected by select.
     */
    public static List<InetAddress> queryDoh(final String host) {
        for (String upstream : dohUrls) {
            try {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(upstream + "?name=" + host + "&type=A");
                requestBuilder.header("accept", "application/dns-json");
                Request request = requestBuilder.build();
                OkHttpClient client = (OkHttpClient) dohProvider.getValue();
                Response response = client.newCall(request).execute();
                List<InetAddress> selected = null;
                try {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        String text = body == null ? null : body.string();
                        if (text != null) {
                            JSONArray answers = new JSONObject(text).optJSONArray("Answer");
                            if (answers != null) {
                                ArrayList<InetAddress> addresses = new ArrayList<>(4);
                                int length = answers.length();
                                // TTL in seconds, default 120; each A record that parses
                                // overwrites it, so the last parsed record's TTL is used, and a
                                // record without a TTL field keeps the previous value.
                                long ttl = 120;
                                for (int i = 0; i < length; i++) {
                                    JSONObject answer = answers.optJSONObject(i);
                                    // Only A records (type 1) are used.
                                    if (answer != null && answer.optInt("type") == 1) {
                                        String data = answer.optString("data");
                                        Intrinsics.checkNotNull(data);
                                        if (data.length() == 0) {
                                            continue;
                                        }
                                        try {
                                            // Records that fail to parse are skipped and leave the
                                            // TTL unchanged.
                                            addresses.add(InetAddress.getByName(data));
                                            ttl = answer.optLong("TTL", ttl);
                                        } catch (Exception unused2) {
                                        }
                                    }
                                }
                                if (!addresses.isEmpty()) {
                                    // Seconds become milliseconds for select; a null from select
                                    // lets the loop move on to the next endpoint.
                                    selected = select(ttl * 1000, host, addresses);
                                    if (selected != null) {
                                        String dohHost;
                                        try {
                                            // The log shows the endpoint's host name, falling back
                                            // to the full URL when it cannot be parsed.
                                            dohHost = new URI(upstream).getHost();
                                            if (dohHost == null) {
                                                dohHost = upstream;
                                            }
                                        } catch (Exception unused3) {
                                            dohHost = upstream;
                                        }
                                        Log.i(LOG_TAG, "dns doh[" + dohHost + "] " + host + " -> " + CollectionsKt.joinToString(selected, ",", "", "", -1, "...", SimpleFunction.HOST_ADDRESS));
                                    }
                                }
                            }
                        }
                    } else {
                        String dohHost;
                        try {
                            dohHost = new URI(upstream).getHost();
                            if (dohHost == null) {
                                dohHost = upstream;
                            }
                        } catch (Exception unused3) {
                            dohHost = upstream;
                        }
                        Log.w(LOG_TAG, "dns doh[" + dohHost + "] http " + response.code() + " " + host);
                    }
                } catch (Throwable t) {
                    // The response is closed on both the error and the normal path; the rethrown
                    // error reaches the outer handler, is logged, and the next endpoint is tried.
                    CloseableKt.closeFinally(response, t);
                    throw t;
                }
                CloseableKt.closeFinally(response, null);
                if (selected != null) {
                    return selected;
                }
            } catch (Exception e) {
                // Network and parse failures are logged per endpoint and do not stop the loop.
                String dohHost = upstream;
                try {
                    String parsed = new URI(upstream).getHost();
                    if (parsed != null) {
                        dohHost = parsed;
                    }
                } catch (Exception unused) {
                }
                Log.w(LOG_TAG, "dns doh[" + dohHost + "] fail " + host + ": " + e.getClass().getSimpleName() + " " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Asks one HTTPDNS server for host and passes the parsed "ips" entries to select; returns null
     * when the body is missing, the array is empty, or no entry parses. Unlike queryDoh, the HTTP
     * status is not checked, and network or JSON errors propagate to the caller.
     */
    public static List<InetAddress> queryHdns(String httpdns, final String host) throws IOException, JSONException {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("http://" + httpdns + "/YOUR_ACCOUNT_ID/d?host=" + host);
        Request request = requestBuilder.build();
        OkHttpClient client = (OkHttpClient) hdnsProvider.getValue();
        Response response = client.newCall(request).execute();
        List<InetAddress> selected = null;
        try {
            ResponseBody body = response.body();
            String text = body == null ? null : body.string();
            if (text != null) {
                JSONObject json = new JSONObject(text);
                JSONArray ips = json.optJSONArray("ips");
                if (ips != null && ips.length() != 0) {
                    ArrayList<InetAddress> addresses = new ArrayList<>(ips.length());
                    int length = ips.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            addresses.add(InetAddress.getByName(ips.getString(i)));
                        } catch (Exception unused) {
                        }
                    }
                    if (!addresses.isEmpty()) {
                        // TTL comes from the "ttl" field in seconds, default 120, converted to
                        // milliseconds.
                        selected = select(json.optLong("ttl", 120L) * 1000, host, addresses);
                        if (selected != null) {
                            Log.i(LOG_TAG, "dns hdns " + host + " -> " + CollectionsKt.joinToString(selected, ",", "", "", -1, "...", SimpleFunction.HOST_ADDRESS));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            CloseableKt.closeFinally(response, t);
            throw t;
        }
        CloseableKt.closeFinally(response, null);
        return selected;
    }

    /**
     * Measures TCP connect time in milliseconds to ipStr and returns the lowest time over the
     * tried ports, or -1 if none connects. pureIp true tries only 443; false tries 443 then 80, so
     * an address reachable only on 80 still gets a latency.
     */
    public static long measureLatency(boolean pureIp, String ipStr) {
        int[] ports;
        if (pureIp) {
            ports = new int[]{443};
        } else {
            ports = new int[]{443, 80};
        }
        long best = -1;
        for (int port : ports) {
            long start = System.nanoTime();
            try {
                final Socket s = new Socket();
                try {
                    // Each connect is capped at 700 ms; the socket is closed right after a
                    // successful connect, and the measured time includes that close.
                    s.connect(new InetSocketAddress(ipStr, port), 700);
                    CloseableKt.closeFinally(s, null);
                    // Example: 443 connecting in 40 ms and 80 in 25 ms gives 25; 443 failing and
                    // 80 taking 90 ms gives 90.
                    long cost = (System.nanoTime() - start) / 1000000;
                    if (best < 0 || cost < best) {
                        best = cost;
                    }
                } catch (Throwable connect2) {
                    CloseableKt.closeFinally(s, connect2);
                    throw connect2;
                }
            } catch (Exception unused) {
            }
        }
        return best;
    }

    /**
     * OkHttp entry point; any failure reaches OkHttp as a thrown exception, normally
     * UnknownHostException.
     */
    @Override
    public final List<InetAddress> lookup(final String hostname) {
        try {
            // IP literals are returned directly without touching the caches or the network.
            if (isIpLiteral(hostname)) {
                return CollectionsKt.listOf(InetAddress.getByName(hostname));
            }
            // An expired negative entry is removed and the lookup continues.
            Long until = (Long) negativeCache.get(hostname);
            if (until != null) {
                if (until.longValue() > System.currentTimeMillis()) {
                    throw new UnknownHostException(hostname.concat(": 本网不可达（5 分钟负缓存）"));
                }
                negativeCache.remove(hostname);
            }
            ResolvedIps cached = (ResolvedIps) cache.get(hostname);
            // fetchedAt holds the expiry written by select, so an entry is used only while it lies
            // in the future.
            if (cached != null && cached.fetchedAt > System.currentTimeMillis()) {
                return cached.ips;
            }
            // Concurrent lookups of the same host share one in-flight task.
            FutureTask task = new FutureTask(new DnsCallable(hostname, 0));
            // putIfAbsent makes exactly one caller the owner of the registered task; later callers
            // get the existing task back.
            FutureTask prev = (FutureTask) inFlight.putIfAbsent(hostname, task);
            if (prev != null) {
                try {
                    // Waiting callers block up to 6 s on the owner's result; on failure or timeout
                    // they run resolve themselves, bypassing inFlight.
                    Object obj = prev.get(6L, TimeUnit.SECONDS);
                    Intrinsics.checkNotNull(obj);
                    return (List) obj;
                } catch (Exception e) {
                    return resolve(hostname);
                }
            }
            try {
                // The owner runs the task on its own thread, so the 6 s bound on get does not
                // shorten the work; get returns at once after run finishes.
                task.run();
                Object obj2 = task.get(6L, TimeUnit.SECONDS);
                Intrinsics.checkNotNull(obj2);
                return (List) obj2;
            } catch (ExecutionException e2) {
                // An UnknownHostException from the task is rethrown as is; any other cause is
                // wrapped in one so OkHttp sees a lookup failure.
                Throwable cause = e2.getCause();
                if (cause instanceof UnknownHostException) {
                    throw cause;
                }
                UnknownHostException unknownHostException = new UnknownHostException(hostname);
                unknownHostException.initCause(cause);
                throw unknownHostException;
            } finally {
                // The two-argument remove unregisters only this caller's own task.
                inFlight.remove(hostname, task);
            }
        } catch (Throwable undeclared) {
            // Checked exceptions pass out unchanged through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    public static boolean isIpLiteral(String value) {
        Pattern pattern = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");
        return pattern.matcher(value).matches() || StringsKt.contains(value, ':', false);
    }

    /**
     * Full resolution chain, also called by lookup when waiting on another caller's task fails.
     * The order is cache, negative cache, system resolver, DoH and HTTPDNS, with DoH moved before
     * the system resolver while the host is marked as failing; throws UnknownHostException when
     * every source fails.
     */
    public static List<InetAddress> resolve(final String host) throws UnknownHostException {
        List<InetAddress> result = null;
        ResolvedIps cached = (ResolvedIps) cache.get(host);
        if (cached != null && cached.fetchedAt > System.currentTimeMillis()) {
            return cached.ips;
        }
        Long until = (Long) negativeCache.get(host);
        if (until != null) {
            if (until.longValue() > System.currentTimeMillis()) {
                throw new UnknownHostException(host + ": 本网不可达（5 分钟负缓存）");
            }
            negativeCache.remove(host);
        }
        Long failUntil = (Long) sysFailedUntil.get(host);
        boolean sysFailedOver = (failUntil == null ? 0L : failUntil.longValue()) > System.currentTimeMillis();
        // While the system resolver is marked as failing, try DoH first.
        if (sysFailedOver) {
            List<InetAddress> doh = queryDoh(host);
            if (doh != null) {
                return doh;
            }
        }
        try {
            // The system lookup runs on sysExecutor and is abandoned after 1500 ms; a timeout is
            // logged, other failures are silent, and an empty answer counts as failure. The fixed
            // 120000 ms TTL gives system answers a two-minute lifetime.
            Object obj = sysExecutor.submit(new DnsCallable(host, 1)).get(1500L, TimeUnit.MILLISECONDS);
            ArrayList addresses = (ArrayList) CollectionsKt.toCollection((Iterable) obj, new ArrayList());
            result = addresses.isEmpty() ? null : select(120000L, host, addresses);
        } catch (TimeoutException e) {
            Log.w(LOG_TAG, "dns sys timeout " + host);
        } catch (Exception unused) {
        }
        if (result != null) {
            return result;
        }
        // Any system failure, including a rejection by select, marks the host for ten minutes, so
        // the next resolve calls try DoH before the system resolver.
        sysFailedUntil.put(host, System.currentTimeMillis() + 600000L);
        Log.w(LOG_TAG, "dns sys fail, fallback -> " + host);
        // DoH is tried here only if it was not already tried above.
        if (!sysFailedOver) {
            List<InetAddress> doh2 = queryDoh(host);
            if (doh2 != null) {
                return doh2;
            }
        }
        // HTTPDNS servers are tried in order while not disabled; the first non-null answer wins.
        if (System.currentTimeMillis() >= hdnsDisabledUntil) {
            int length = hdnsIps.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    // Reached only when every server returned null or threw: HTTPDNS is disabled
                    // for all hosts for 30 minutes.
                    hdnsDisabledUntil = System.currentTimeMillis() + 1800000L;
                    Log.w(LOG_TAG, "dns hdns disabled 30min (无可用结果)");
                    break;
                }
                String server = hdnsIps[i];
                List<InetAddress> hdns;
                try {
                    hdns = queryHdns(server, host);
                } catch (Exception unused2) {
                    hdns = null;
                }
                if (hdns != null) {
                    result = hdns;
                    break;
                }
                i++;
            }
        }
        if (result == null) {
            throw new UnknownHostException(host + ": sys/DoH/HTTPDNS 全部失败");
        }
        return result;
    }

    /**
     * Throws any Throwable without wrapping; the unchecked cast to T lets checked exceptions pass
     * through code that does not declare them, and the return type lets callers write "throw
     * sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
