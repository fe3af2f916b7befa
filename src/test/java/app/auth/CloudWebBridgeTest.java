/*
 * CloudWebBridge through the hidden WebView. Robolectric's WebView runs no script, so each
 * test plays the cloud page: HiddenPageClient's callbacks, then the LtvCloud calls the script makes.
 */
package app.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import com.belnerel.movie.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudWebBridgeTest {
    private final JsSinkRelay page = JsSinkRelay.INSTANCE;
    private MainActivity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(MainActivity.class).get();
        CloudWebBridge.hiddenWebView = null;
        CloudWebBridge.readyPage = null;
        JsSinkRelay.instance = null;
    }

    private static <T> T await(FutureTask<T> f) throws Exception {
        return f.get(30, TimeUnit.SECONDS);
    }

    /** Starts the blocking call on its own thread, as its callers do. */
    private static <T> FutureTask<T> call(Callable<T> c) {
        FutureTask<T> f = new FutureTask<>(c);
        new Thread(f).start();
        return f;
    }

    /** Runs the main looper until a hidden view other than old holds the script naming marker. */
    private static WebView hidden(String marker, WebView old) throws Exception {
        for (int i = 0; i < 4000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WebView w = CloudWebBridge.hiddenWebView;
            if (w != null && w != old && shadowOf(w).getWebViewClient() instanceof HiddenPageClient
                    && ((HiddenPageClient) shadowOf(w).getWebViewClient()).readyScript.contains(marker)) {
                return w;
            }
            Thread.sleep(15);
        }
        throw new AssertionError("no hidden page for " + marker);
    }

    /** The cloud page commits: HiddenPageClient marks it ready and runs the script. */
    private static WebView loaded(String marker) throws Exception {
        WebView w = hidden(marker, null);
        assertEquals("https://cloud-host.example/", shadowOf(w).getLastLoadedUrl());
        assertSame(JsSinkRelay.INSTANCE, shadowOf(w).getJavascriptInterface("LtvCloud"));
        shadowOf(w).getWebViewClient().onPageCommitVisible(w, "https://cloud-host.example/");
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains(marker));
        return w;
    }

    @Test
    public void hotPageRunsAtOnceAndAMissRetriesOnAFreshPage() throws Exception {
        FutureTask<String> f = call(() -> CloudWebBridge.evaluate(act, "/p1", 5));
        WebView w = loaded("/p1");
        page.deliver("one");
        assertEquals("one", await(f));
        assertEquals("home", CloudWebBridge.readyPage);

        f = call(() -> CloudWebBridge.evaluate(act, "/p2", 5));
        assertSame(w, hidden("/p2", null));
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains("/p2"));
        assertTrue(shadowOf(w).getLastEvaluatedJavascriptCallback() instanceof EvalJsCallback);
        page.deliver("two");
        assertEquals("two", await(f));

        f = call(() -> CloudWebBridge.evaluate(act, "/p3", 5));
        WebView fresh = hidden("/p3", w);
        assertTrue(shadowOf(w).wasDestroyCalled());
        shadowOf(fresh).getWebViewClient().onPageCommitVisible(fresh, "https://cloud-host.example/");
        page.deliver("three");
        assertEquals("three", await(f));
    }

    @Test
    public void silentPageTimesOutWithNull() throws Exception {
        FutureTask<String> f = call(() -> CloudWebBridge.fetchText(act, "/slow", 1, true));
        loaded("/slow");
        assertNull(await(f));
    }

    @Test
    public void lostRenderProcessResetsTheHiddenPage() throws Exception {
        FutureTask<String> f = call(() -> CloudWebBridge.fetchText(act, "/crash", 20, true));
        WebView w = loaded("/crash");
        assertTrue(shadowOf(w).getWebViewClient().onRenderProcessGone(w, new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        }));
        assertNull(await(f));
        assertNull(CloudWebBridge.hiddenWebView);
        assertNull(w.getParent());
        assertTrue(shadowOf(w).wasDestroyCalled());
    }

    @Test
    public void downloadFileJoinsBase64ChunksAndReportsPercent() throws Exception {
        File out = new File(act.getCacheDir(), "dl/a.bin");
        ProgressDialog pd = new ProgressDialog(act);
        FutureTask<Boolean> f = call(() -> CloudWebBridge.downloadFile(act, "https://cloud-host.example/a.apk", out, new TaskFunction(1, pd)));
        loaded("a.apk");
        page.progress(1, 4);
        page.begin(2);
        page.chunk(1, "d29ybGQ=");
        page.chunk(0, "aGVsbG8g");
        page.finish("");
        assertTrue(await(f));
        assertEquals("hello world", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, pd.getProgress());
    }

    @Test
    public void downloadWithAMissingChunkFails() throws Exception {
        File out = new File(act.getCacheDir(), "dl/b.bin");
        FutureTask<Boolean> f = call(() -> CloudWebBridge.downloadFile(act, "https://cloud-host.example/b.apk", out, null));
        loaded("b.apk");
        page.begin(3);
        page.chunk(0, "aGVs");
        page.chunk(2, "bG8=");
        page.finish("");
        assertFalse(await(f));
        assertFalse(out.exists());
    }

    @Test
    public void callAuthReturnsThePagesAuthJson() throws Exception {
        FutureTask<String> f = call(() -> CloudWebBridge.callAuth(act, "login", "{\"u\":\"it's\"}"));
        WebView w = loaded("start mode=login");
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains("'{\"u\":\"it\\'s\"}'"));
        page.deliver("{\"ok\":true}");
        assertEquals("{\"ok\":true}", await(f));
    }

    @Test
    public void authErrorIsEscapedIntoAJsonString() throws Exception {
        FutureTask<String> f = call(() -> CloudWebBridge.callAuth(act, "refresh", "{}"));
        loaded("start mode=refresh");
        String err = "bad \"x\" \\ \n\r\t\u0001";
        page.finish(err);
        String out = await(f);
        assertTrue(out, out.contains("\\u0001") && !out.contains("\n"));
        JSONObject o = new JSONObject(out);
        assertFalse(o.getBoolean("ok"));
        assertEquals(err, o.getString("error"));
    }

    @Test
    public void cloudTextTaskHandsTheTextToThePage() throws Exception {
        act.webView = new WebView(act);
        Thread t = new Thread(new CloudTextTask(act, "/t", "tok", 1));
        t.start();
        loaded("\"/t\"");
        page.deliver("a\u2028\"b");
        t.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.__ltvCloudTextDone&&window.__ltvCloudTextDone(\"tok\",\"a\\u2028\\\"b\")",
                shadowOf(act.webView).getLastEvaluatedJavascript());
    }
}
