package app.auth;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DnsResolver over a local DoH/HTTPDNS server; 127.0.0.5:443 is the one reachable address. */
@RunWith(RobolectricTestRunner.class)
public class DnsResolverTest {
    /**
     * Filled by each test and read on server threads, hence concurrent maps; a name missing from
     * its map gets a 404 from that service.
     */
    final Map<String, String> doh = new ConcurrentHashMap<>(), hdns = new ConcurrentHashMap<>();
    /**
     * Synchronized because server threads append while the test thread reads; its order shows
     * which service was asked and how often.
     */
    final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    MockWebServer server;
    ServerSocket live;

    @Before public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                String name = r.getRequestUrl().queryParameter("name"), host = r.getRequestUrl().queryParameter("host");
                // A request with neither parameter is a plain page fetch and gets "hello", the
                // body the app-client test expects.
                String body = name != null ? doh.get(name) : host != null ? hdns.get(host) : "hello";
                asked.add(name != null ? "doh " + name : "hdns " + host);
                if (body == null) return new MockResponse().setResponseCode(404);
                // Names starting with "conc" answer 300 ms late, so a second lookup of the same
                // name starts while the first is still waiting.
                return new MockResponse().setBody(body).setBodyDelay(name != null && name.startsWith("conc") ? 300 : 0, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        String url = "http://doh.pub:" + server.getPort() + "/dns-query";
        // Both DoH slots share one URL, so a name missing from doh is asked twice before HTTPDNS,
        // as the fallback test expects.
        DnsResolver.dohUrls[0] = url;
        DnsResolver.dohUrls[1] = url;
        for (Object ips : DnsResolver.dohBootstrap.values()) Arrays.fill((String[]) ips, "127.0.0.1");
        Arrays.fill(DnsResolver.hdnsIps, "127.0.0.1:" + server.getPort());
        // Cleared here; the dead-host test shows a failed lookup pushes this about 30 minutes
        // ahead.
        DnsResolver.hdnsDisabledUntil = 0;
        live = new ServerSocket();
        live.bind(new InetSocketAddress("127.0.0.5", 443), 500);
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
        live.close();
    }

    static String answer(long ttl, String... ips) {
        StringBuilder sb = new StringBuilder("{\"Answer\":[");
        for (String ip : ips) sb.append("{\"type\":1,\"TTL\":").append(ttl).append(",\"data\":\"").append(ip).append("\"},");
        return sb.append("{\"type\":5,\"data\":\"cname.test.\"}]}").toString();
    }

    static List<InetAddress> ips(String... s) throws Exception {
        List<InetAddress> out = new ArrayList<>();
        for (String ip : s) out.add(InetAddress.getByName(ip));
        return out;
    }

    static long expiresIn(String host) {
        // Tests read this as the remaining lifetime in milliseconds, e.g. an HTTPDNS TTL of 1 s
        // shows between 55 and 60 s.
        return ((ResolvedIps) DnsResolver.cache.get(host)).fetchedAt - System.currentTimeMillis();
    }

    /**
     * Returns null on success and the exception message on UnknownHostException; any other
     * exception escapes.
     */
    static String failure(String host) {
        try {
            ((okhttp3.Dns) DnsResolver.INSTANCE).lookup(host);
            return null;
        } catch (UnknownHostException e) {
            return e.getMessage();
        }
    }

    /** The app's client resolves through DoH (bootstrap), the dead host kept for its service port. */
    @Test public void appClientResolvesThroughDnsResolver() throws Exception {
        doh.put("svc.test", answer(300, "127.0.0.1"));
        Request req = new Request.Builder().url("http://svc.test:" + server.getPort() + "/").build();
        try (Response resp = ResponseCache.client.newCall(req).execute()) {
            assertEquals("hello", resp.body().string());
        }
        // The answer says 300 s, yet at most 30 s remain in the cache.
        assertTrue(expiresIn("svc.test") <= 30000);
        // An IP literal comes back unchanged and is never cached.
        assertEquals(ips("127.0.0.9"), DnsResolver.INSTANCE.lookup("127.0.0.9"));
        assertFalse(DnsResolver.cache.containsKey("127.0.0.9"));
    }

    @Test public void deadHostIsNegativeCachedUntilExpiry() throws Exception {
        doh.put("dead.test", answer(300, "127.0.0.6"));
        assertTrue(failure("dead.test").contains("全部失败"));
        assertTrue((Long) DnsResolver.negativeCache.get("dead.test") > System.currentTimeMillis() + 290000);
        assertTrue(DnsResolver.hdnsDisabledUntil > System.currentTimeMillis() + 1700000);
        int before = asked.size();
        // The message changes and no request reaches the server.
        assertTrue(failure("dead.test").contains("负缓存"));
        assertEquals(before, asked.size());
        // An expiry in the past makes the next lookup ask the servers again.
        DnsResolver.negativeCache.put("dead.test", System.currentTimeMillis() - 1);
        assertTrue(failure("dead.test").contains("全部失败"));
        assertTrue(asked.size() > before);
    }

    /** A host whose system answer is dead but whose DoH answer is live is served from then on. */
    @Test public void dohAnswerLiftsTheNegativeCacheOfADeadSystemAnswer() throws Exception {
        doh.put("localhost", answer(300, "127.0.0.5"));
        assertEquals(ips("127.0.0.5"), DnsResolver.INSTANCE.lookup("localhost"));
        assertTrue(asked.contains("doh localhost"));
        assertEquals(ips("127.0.0.5"), DnsResolver.INSTANCE.lookup("localhost"));
    }

    @Test public void dohFailureFallsBackToHttpdnsWithTtlFloor() throws Exception {
        hdns.put("fb.test", "{\"ips\":[\"127.0.0.5\"],\"ttl\":1}");
        assertEquals(ips("127.0.0.5"), DnsResolver.INSTANCE.lookup("fb.test"));
        // Exactly two DoH 404s, then HTTPDNS; its TTL of 1 s is raised to about 60 s.
        assertEquals(Arrays.asList("doh fb.test", "doh fb.test", "hdns fb.test"), asked);
        assertTrue(expiresIn("fb.test") > 55000 && expiresIn("fb.test") <= 60000);
    }

    @Test public void pollutedDroppedAndWildcardNegativeCached() throws Exception {
        DnsResolver.pollutedPrefixes[3] = "127.0.1."; // a prefix and a whole address, both on this machine
        DnsResolver.pollutedPrefixes[20] = "127.0.0.30";
        doh.put("fake.test", answer(300, "127.0.1.7", "127.0.0.30", "127.0.0.5"));
        assertEquals(ips("127.0.0.5"), DnsResolver.INSTANCE.lookup("fake.test"));
        doh.put("wild.test", answer(300, "127.0.0.10", "127.0.0.11", "127.0.0.12", "127.0.0.13",
                "127.0.0.14", "127.0.0.15", "127.0.0.16", "127.0.0.17", "127.0.0.18"));
        assertNotNull(failure("wild.test"));
        assertTrue((Long) DnsResolver.negativeCache.get("wild.test") > System.currentTimeMillis() + 290000);
    }

    @Test public void reachableAddressRankedFirstAndTtlCapped() throws Exception {
        doh.put("rank.test", answer(99999, "127.0.0.6", "127.0.0.7", "127.0.0.5", "127.0.0.8", "127.0.0.9"));
        assertEquals(ips("127.0.0.5", "127.0.0.6", "127.0.0.7", "127.0.0.8", "127.0.0.9"),
                DnsResolver.INSTANCE.lookup("rank.test"));
        assertTrue(expiresIn("rank.test") > 590000 && expiresIn("rank.test") <= 600000);
    }

    @Test public void concurrentLookupsShareOneTask() throws Exception {
        doh.put("conc.test", answer(300, "127.0.0.5"));
        // The delayed answer makes this lookup and the main thread's overlap; only one DoH request
        // must result.
        Thread other = new Thread(() -> failure("conc.test"));
        other.start();
        assertEquals(ips("127.0.0.5"), DnsResolver.INSTANCE.lookup("conc.test"));
        other.join();
        assertEquals(1, Collections.frequency(asked, "doh conc.test"));
    }
}
