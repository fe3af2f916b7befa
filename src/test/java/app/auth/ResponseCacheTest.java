/*
 * Tests ResponseCache, an in-memory cache of fetched bodies and their content types keyed by URL,
 * whose static map and byte count are shared and guarded by ResponseCache.lock. Each test starts a
 * MockWebServer on a free port and empties the cache under that lock so earlier tests leave no
 * entries or size behind. The cases cover text kept for one minute and then fetched again, binary
 * bodies and HTTP errors never stored, single items over 1536 KiB skipped, and least-recently-used
 * eviction once the total is full.
 */
package app.auth;

import static org.junit.Assert.*;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {
    MockWebServer server;

    @Before public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        synchronized (ResponseCache.lock) {
            ResponseCache.cache.clear();
            ResponseCache.cacheSize = 0;
        }
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Bytes and content type; json kept for one minute, then fetched again. */
    @Test public void fetchCachedKeepsTextForOneMinute() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"a\":1}").setHeader("Content-Type", "application/json"));
        server.enqueue(new MockResponse().setBody("{\"a\":2}").setHeader("Content-Type", "application/json"));
        String url = "http://127.0.0.1:" + server.getPort() + "/a.json";
        Pair first = ResponseCache.fetchCached(url);
        assertEquals("{\"a\":1}", new String((byte[]) first.getFirst()));
        assertEquals("application/json", first.getSecond());
        assertEquals("{\"a\":1}", new String((byte[]) ResponseCache.fetchCached(url).getFirst()));
        assertEquals(1, server.getRequestCount());
        CacheRecord rec = ResponseCache.cache.get(url);
        // Putting back a copy stamped 61 s earlier makes the entry older than one minute, so the
        // next fetchCached must go to the server and get the second body.
        ResponseCache.cache.put(url, new CacheRecord(rec.key, rec.timestamp - 61000, rec.bytes));
        assertEquals("{\"a\":2}", new String((byte[]) ResponseCache.fetchCached(url).getFirst()));
        assertEquals(2, server.getRequestCount());
    }

    @Test public void binaryNotKeptAndHttpErrorThrows() throws Exception {
        server.enqueue(new MockResponse().setBody("PNG").setHeader("Content-Type", "image/png"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        String url = "http://127.0.0.1:" + server.getPort() + "/i.png";
        assertEquals("image/png", ResponseCache.fetchCached(url).getSecond());
        assertTrue(ResponseCache.cache.isEmpty());
        // The image/png body is returned but not stored. The 500 answer makes fetchCached throw
        // IOException and also stores nothing.
        assertThrows(IOException.class, () -> ResponseCache.fetchCached(url));
        assertTrue(ResponseCache.cache.isEmpty());
    }

    @Test public void oversizedItemSkippedAndLeastRecentlyUsedEvicted() throws Exception {
        int max = 1536 * 1024;
        ResponseCache.storeCached(new byte[max + 1], "big", "text/plain");
        assertTrue(ResponseCache.cache.isEmpty());
        // Four items of exactly max bytes are all kept. Reading u0 from the cache, with no request
        // made for the non-URL key, moves it to most recent. Adding one more byte as u4 evicts
        // only u1, the least recent, so the key order runs from least to most recent and the total
        // is 3 × max + 1.
        for (int i = 0; i < 4; i++) ResponseCache.storeCached(new byte[max], "u" + i, "text/plain");
        assertEquals(4, ResponseCache.cache.size());
        assertEquals(max, ((byte[]) ResponseCache.fetchCached("u0").getFirst()).length);
        ResponseCache.storeCached(new byte[1], "u4", "text/plain");
        assertEquals(java.util.Arrays.asList("u2", "u3", "u0", "u4"), new java.util.ArrayList<>(ResponseCache.cache.keySet()));
        assertEquals(3L * max + 1, ResponseCache.cacheSize);
    }
}
