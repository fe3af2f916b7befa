/*
 * Tests of the page image cache: ImageCache against a MockWebServer on 127.0.0.1 serving
 * real PNG/JPEG bytes made with Bitmap, and TaskDispatcher kind 15.
 */
package app.auth;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.dispatch.TaskDispatcher;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Random;
import java.util.function.Function;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    /**
     * The same literal address is used to bind the server and as the host key that ImageCache
     * learns rules under, so the assertions on learnedRules and on "rs_" + HOST in prefs look up
     * this exact string.
     */
    private static final String HOST = "127.0.0.1";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MockWebServer server;
    /**
     * Both fields are built again for each test instance. wide is 1000 pixels across, so the tests
     * expect ImageCache to shrink it to 400. small is already 400 wide and stands in the tests for
     * an answer that a resize provider has already shrunk.
     */
    private final byte[] wide = image(1000, 500, Bitmap.CompressFormat.PNG);
    private final byte[] small = image(400, 200, Bitmap.CompressFormat.PNG);

    @Before
    public void setUp() throws Exception {
        // ImageCache keeps its state in static fields, which live on across tests in the same JVM.
        // Without these resets, a rule or fail count learned in one test would change the request
        // counts asserted in the next. The fresh cacheDir makes each file-existence check start
        // empty.
        ImageCache.learnedRules.clear();
        ImageCache.failCounts.clear();
        ImageCache.cachedUrls.clear();
        ImageCache.pendingDownloads.clear();
        ImageCache.cacheSize = 0;
        ImageCache.cacheDir = tmp.newFolder("img");
        ImageCache.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("img", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    /**
     * The Random is seeded with the width, so two calls with the same size give the same pixels.
     * The noise keeps the encoded image large, unlike the flat strip in the compress test. OR-ing
     * 0xFF000000 makes every pixel fully opaque.
     */
    private static byte[] image(int w, int h, Bitmap.CompressFormat format) {
        int[] px = new int[w * h];
        Random r = new Random(w);
        for (int i = 0; i < px.length; i++) px[i] = 0xFF000000 | r.nextInt();
        Bitmap b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the header and fill outWidth without
     * allocating pixels, which is enough to check the width the cache produced.
     */
    private static int width(byte[] bytes) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        return o.outWidth;
    }

    /**
     * The bytes go into an okio Buffer so the binary image body reaches the client unchanged, with
     * no conversion through a String.
     */
    private static MockResponse ok(byte[] body) {
        return new MockResponse().setBody(new Buffer().write(body));
    }

    /** Serves f(path) and returns the server's base URL on 127.0.0.1. */
    private String serve(Function<String, MockResponse> f) throws Exception {
        // Each call makes a new server and stores it in the field so tearDown can shut it down.
        // Binding to port 0 picks a free port. The dispatcher passes the full request path, query
        // included, so f can answer differently for each resize variant.
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return f.apply(request.getPath());
            }
        });
        server.start(InetAddress.getByName(HOST), 0);
        return "http://" + HOST + ":" + server.getPort();
    }

    @Test
    public void pageImageIsCachedInTheBackgroundAndServedFromTheCache() throws Exception {
        // isImageUrl must accept a URL that carries a query string. getCachedFileAsync returns
        // null until the background download has finished, so the loop polls up to 200 times with
        // 50 ms sleeps, about 10 s in all.
        String url = serve(p -> ok(wide)) + "/g/pic.png?v=1";
        assertTrue(ImageCache.isImageUrl(url, null));
        File file = null;
        for (int i = 0; i < 200 && file == null; i++) {
            file = ImageCache.getCachedFileAsync(url);
            if (file == null) Thread.sleep(50);
        }
        assertEquals(ImageCache.cacheFileFor(url), file);
        // The cached name is 40 hex digits plus the extension taken from the URL path, with the
        // "?v=1" query left out. The stored bytes are the re-encoded 400-wide image, not the
        // 1000-wide one served, and cacheSize counts only that file.
        assertTrue(file.getName().matches("[0-9a-f]{40}\\.png"));
        assertEquals("image/png", ImageCache.mimeTypeOf(ImageCache.extensionOf(url)));
        assertEquals(400, width(java.nio.file.Files.readAllBytes(file.toPath())));
        assertEquals(file.length(), ImageCache.cacheSize);
        assertTrue(ImageCache.cachedUrls.containsKey(url));
        assertEquals(file, ImageCache.getCachedFileAsync(url));
    }

    @Test
    public void dispatcherKind15CachesOneUrlIntoTheGivenFile() throws Exception {
        String url = serve(p -> ok(image(1000, 500, Bitmap.CompressFormat.JPEG))) + "/x/photo.jpg";
        File target = new File(tmp.getRoot(), "out.jpg");
        // run() is called directly, so the download finishes on this thread before the assertions
        // read the target.
        new TaskDispatcher(url, 15, target).run();
        byte[] bytes = java.nio.file.Files.readAllBytes(target.toPath());
        assertEquals(400, width(bytes));
        // A first byte of 0xFF is the start of a JPEG stream, so the image keeps its JPEG format
        // after being shrunk to 400 wide. No "out.jpg.tmp" may be left beside the target.
        assertEquals((byte) 0xFF, bytes[0]);
        assertFalse(new File(tmp.getRoot(), "out.jpg.tmp").exists());
    }

    @Test
    public void resizeProviderIsTriedInOrderLearnedPerHostAndPersisted() throws Exception {
        // Only paths containing "imageView2" get the small image; any other path gets wide. The
        // two takeRequest checks show the order of attempts: first the x-oss-process variant,
        // whose wide answer is rejected, then the imageView2 variant, whose 400-wide answer is
        // kept. That winning rule is saved under "rs_" + host.
        String url = serve(p -> ok(p.contains("imageView2") ? small : wide)) + "/p/a.png";
        assertArrayEquals(small, ImageCache.fetchImageBytes(url));
        assertTrue(server.takeRequest().getPath().contains("x-oss-process"));
        assertTrue(server.takeRequest().getPath().contains("imageView2/2/w/400"));
        assertEquals("qiniu", ImageCache.prefs.getString("rs_" + HOST, null));
        // after a restart the saved rule is read back and only that provider is asked
        ImageCache.learnedRules.clear();
        ImageCache.loadRules();
        assertEquals("qiniu", ImageCache.learnedRules.get(HOST));
        assertArrayEquals(small, ImageCache.fetchImageBytes(url));
        // The two earlier requests plus one make three, so once the rule is loaded back a single
        // request to the learned provider is all that is sent.
        assertEquals(3, server.getRequestCount());
        assertTrue(server.takeRequest().getPath().contains("imageView2"));
    }

    @Test
    public void wideAnswerIsKeptAndHostLearnedAsNoneInMemoryOnly() throws Exception {
        // Every variant gets wide back, so no provider shrinks it. The original bytes are returned
        // and the host is marked "none" in learnedRules only, with nothing written to prefs.
        String url = serve(p -> ok(wide)) + "/p/b.png";
        assertArrayEquals(wide, ImageCache.fetchImageBytes(url));
        assertEquals("none", ImageCache.learnedRules.get(HOST));
        assertFalse(ImageCache.prefs.contains("rs_" + HOST));
        ImageCache.fetchImageBytes(url);
        // The first fetch made two requests, one per provider. The second fetch, for a host
        // learned as "none", made just one, for the bare path with no resize query, as the last
        // takeRequest confirms.
        assertEquals(3, server.getRequestCount());
        server.takeRequest();
        server.takeRequest();
        assertEquals("/p/b.png", server.takeRequest().getPath());
    }

    @Test
    public void threeTransientFailuresMakeTheHostNone() throws Exception {
        String url = serve(p -> ok(wide)) + "/p/c.png";
        // With the server stopped, every connection fails. Two failures leave the host with no
        // rule; the third turns it into "none".
        server.shutdown();
        server = null;
        assertNull(ImageCache.fetchImageBytes(url));
        assertNull(ImageCache.fetchImageBytes(url));
        assertNull(ImageCache.learnedRules.get(HOST));
        assertNull(ImageCache.fetchImageBytes(url));
        assertEquals("none", ImageCache.learnedRules.get(HOST));
    }

    @Test
    public void badAnswersArePermanentFailures() throws Exception {
        // The tiny answer is a PNG cut off after 500 bytes, and the text answer is 1000 bytes of
        // 'a' that decode as no image. For a 404, a truncated image and a non-image, requestImage
        // returns ConfigHolder.PRIMARY. downloadToCache returns null and leaves no cache file. The
        // empty failCounts shows that none of these counts toward the transient-failure limit.
        byte[] text = new byte[1000];
        java.util.Arrays.fill(text, (byte) 'a');
        String base = serve(p -> p.startsWith("/404") ? ok(wide).setResponseCode(404)
                : p.startsWith("/tiny") ? ok(java.util.Arrays.copyOf(small, 500)) : ok(text));
        assertSame(ConfigHolder.PRIMARY, ImageCache.requestImage(base + "/404.png"));
        assertSame(ConfigHolder.PRIMARY, ImageCache.requestImage(base + "/tiny.png"));
        assertSame(ConfigHolder.PRIMARY, ImageCache.requestImage(base + "/text.png"));
        assertNull(ImageCache.downloadToCache(base + "/text.png"));
        assertFalse(ImageCache.cacheFileFor(base + "/text.png").exists());
        assertTrue(ImageCache.failCounts.isEmpty());
    }

    @Test
    public void compressImageShrinksJpgAndPngTo400WideOnlyWhenSmaller() {
        byte[] jpg = image(1000, 500, Bitmap.CompressFormat.JPEG);
        // JPEG input comes back 400 wide, still starting with the JPEG marker byte 0xFF. PNG input
        // comes back 400 wide, starting with the PNG signature byte 0x89. A "gif" extension and an
        // image only 300 wide both return the very same array instance.
        byte[] outJpg = ImageCache.compressImage("jpg", jpg);
        assertEquals(400, width(outJpg));
        assertEquals((byte) 0xFF, outJpg[0]);
        byte[] outPng = ImageCache.compressImage("png", wide);
        assertEquals(400, width(outPng));
        assertEquals((byte) 0x89, outPng[0]);
        assertSame(wide, ImageCache.compressImage("gif", wide));
        byte[] narrow = image(300, 150, Bitmap.CompressFormat.PNG);
        assertSame(narrow, ImageCache.compressImage("png", narrow));
        // a flat wide strip re-encodes to under 512 bytes, so the original stays
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        byte[] flat = out.toByteArray();
        assertSame(flat, ImageCache.compressImage("png", flat));
    }

    /**
     * setLength sizes the file without writing its contents, so the 110 MB files cost almost
     * nothing to create. The explicit lastModified sets the age order that trimCache and
     * sweepCache work by.
     */
    private File file(String name, long length, long modified) throws Exception {
        File dir = new File(ImageCache.cacheDir, "ab");
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void trimCacheDeletesOldestFirstFrom300MbTo270Mb() throws Exception {
        long mb = 1024 * 1024, now = System.currentTimeMillis();
        File tmpFile = file("t.jpg.tmp", 110 * mb, now - 40000);
        File oldest = file("a.jpg", 110 * mb, now - 30000);
        File middle = file("b.jpg", 110 * mb, now - 20000);
        File newest = file("c.jpg", 80 * mb, now - 10000);
        // At exactly 300 MB nothing is removed, so trimming starts only when the size is above 300
        // MB. At 300 MB + 1, the oldest plain file a.jpg (110 MB) is deleted, leaving 190 MB + 1,
        // which is within 270 MB, so trimming stops. The even older t.jpg.tmp survives, so .tmp
        // files are not trimmed.
        ImageCache.cacheSize = 300 * mb;
        ImageCache.trimCache();
        assertTrue(oldest.exists());
        ImageCache.cacheSize = 300 * mb + 1;
        ImageCache.trimCache();
        assertFalse(oldest.exists());
        assertTrue(tmpFile.exists() && middle.exists() && newest.exists());
        assertEquals(190 * mb + 1, ImageCache.cacheSize);
    }

    @Test
    public void sweepCacheDeletesFilesOlderThanTheDays() throws Exception {
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        File old = file("old.png", 2000, now - 10 * day);
        File oldTmp = file("old.png.tmp", 3000, now - 10 * day);
        File fresh = file("new.png", 4000, now - day);
        ImageCache.cacheSize = 9000;
        ImageCache.cachedUrls.put("u", Boolean.TRUE);
        // With 0 days, sweepCache deletes nothing and reports "0,0". With 7 days, only old.png
        // goes, reported as "1,2000": files deleted, then bytes freed. The 10-day-old .tmp file is
        // kept. cacheSize drops from 9000 to 7000, and cachedUrls is empty after the sweeps.
        assertEquals("0,0", ImageCache.sweepCache(0));
        assertEquals("1,2000", ImageCache.sweepCache(7));
        assertFalse(old.exists());
        assertTrue(oldTmp.exists() && fresh.exists());
        assertEquals(7000, ImageCache.cacheSize);
        assertTrue(ImageCache.cachedUrls.isEmpty());
    }
}
