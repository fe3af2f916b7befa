/*
 * The launcher from the manifest's launch intent, its page, bridge, start-up work, image
 * answers and the back-key dialog. Update checks point at a closed port on 127.0.0.1.
 */
package com.belnerel.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import app.auth.ImageCache;
import app.auth.UpdateManager;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test starts the activity the way the launcher would: the class is resolved from the
 * manifest's launch intent and cast to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // This must be committed before the activity is built, because the update check starts
        // during setup, as the checking assertion shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("ltv_update", 0).edit()
                .putString("base_url", "http://127.0.0.1:9").commit();
        // UpdateManager's state is static, so it is reset here so that the checking assertion
        // reflects this launch only.
        UpdateManager.checking = false;
        UpdateManager.latestUpdate = null;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belnerel.movie");
        // The intent names its component by class name, so the class is loaded by reflection
        // before Robolectric builds it.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        main = (MainActivity) Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void opensThePageWithItsBridgeAndAsksBeforeLeaving() {
        assertEquals("file:///android_asset/index.html", shadowOf(main.webView).getLastLoadedUrl());
        // The page reaches native code through the object registered under LtvApp.
        assertTrue(shadowOf(main.webView).getJavascriptInterface("LtvApp") instanceof MainActivity.PageBridge);
        assertTrue(UpdateManager.checking);
        // Startup points ImageCache at an img folder inside the activity's cache directory and
        // gives it its preferences.
        assertEquals(new File(main.getCacheDir(), "img"), ImageCache.cacheDir);
        assertNotNull(ImageCache.prefs);

        main.onBackPressed();
        // Back does not leave at once; it shows a confirmation dialog, and the activity is not yet
        // finishing.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(main.isFinishing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action finishes the activity, and the assertion is checked after
        // the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageImageRequestsAreAnsweredFromTheCache() throws Exception {
        String url = "https://img.example/p/cover.png?w=1";
        // The cache file is written ahead of time, so the interception answers from disk without
        // any network.
        File f = ImageCache.cacheFileFor(url);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        // Only the getters that shouldInterceptRequest can call are given values; this is a GET
        // with no headers.
        WebResourceRequest req = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The response is expected to carry the three cached bytes under the image/png type.
        WebResourceResponse r = shadowOf(main.webView).getWebViewClient().shouldInterceptRequest(main.webView, req);
        assertEquals("image/png", r.getMimeType());
        assertEquals(3, r.getData().readAllBytes().length);
    }

    @Test
    public void pageFetchHandsTheTextBackToThePage() throws Exception {
        MockWebServer server = new MockWebServer();
        // The quotes in the body test the escaping on the way back to the page.
        server.enqueue(new MockResponse().setBody("hi \"there\"").setHeader("Content-Type", "text/plain"));
        server.start();
        ((MainActivity.PageBridge) shadowOf(main.webView).getJavascriptInterface("LtvApp"))
                .fetch("http://127.0.0.1:" + server.getPort() + "/x", "t1");
        WebView v = main.webView;
        // The fetch finishes on another thread, so the loop polls for up to about 10 s, idling the
        // main looper each round until a script mentioning token t1 is evaluated.
        for (int i = 0; i < 1000 && !String.valueOf(shadowOf(v).getLastEvaluatedJavascript()).contains("t1"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The body's quotes are backslash-escaped inside the JavaScript string literal, which is
        // passed with token t1 to window.__ltvCloudTextDone.
        assertEquals("window.__ltvCloudTextDone&&window.__ltvCloudTextDone(\"t1\",\"hi \\\"there\\\"\")",
                shadowOf(v).getLastEvaluatedJavascript());
        server.shutdown();
    }
}
