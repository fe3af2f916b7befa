/*
 * The launcher: a full-screen WebView showing the app's page from assets, with the JS interface
 * "LtvApp" for the page's actions (cloud text, fetch, cloud auth, update check, open a link
 * outside the app, play a URL). At start it sets up the image cache, whose files answer the
 * page's image requests, and starts the update prewarm and a silent update check. The back key
 * asks before leaving.
 */
package com.belnerel.movie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import app.auth.CloudTextTask;
import app.auth.CloudWebBridge;
import app.auth.DialogClickListener;
import app.auth.ImageCache;
import app.auth.JsEvaluator;
import app.auth.ResponseCache;
import app.auth.UpdateManager;
import app.auth.WebViewCleaner;
import app.dispatch.TaskDispatcher;

public class MainActivity extends Activity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageCache.cacheDir = new File(getCacheDir(), "img");
        ImageCache.prefs = getSharedPreferences("ltv_img", MODE_PRIVATE);
        ImageCache.loadRules();
        ImageCache.executor.execute(() -> ImageCache.sweepCache(0));

        WebView v = new WebView(this);
        WebSettings s = v.getSettings();
        s.setJavaScriptEnabled(true);
        v.setWebViewClient(new PageClient());
        v.addJavascriptInterface(new PageBridge(this), "LtvApp");
        setContentView(v);
        webView = v;
        v.loadUrl("file:///android_asset/index.html");

        UpdateManager.autoCheck(this);
        UpdateManager.checkUpdate(this, true);
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this, R.style.Theme_LtvMovie_Dialog)
                .setMessage("确定退出吗？")
                .setPositiveButton("退出", new DialogClickListener(this, 0))
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        WebView hidden = CloudWebBridge.hiddenWebView;
        if (hidden != null) {
            CloudWebBridge.hiddenWebView = null;
            CloudWebBridge.readyPage = null;
            new WebViewCleaner(hidden, 0).run();
        }
        super.onDestroy();
    }

    /** The positive button of the leave dialog. */
    public static void exitApp(MainActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    public static void evaluateScript(MainActivity activity, String js) {
        activity.runOnUiThread(new JsEvaluator(activity, js, 1));
    }

    /** Body of CloudTextTask mode 0, run on its own thread: the text at path goes to the page. */
    public static void runPathTask(MainActivity activity, String path, String token) {
        String text;
        try {
            text = new String((byte[]) ResponseCache.fetchCached(path).getFirst(), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            Log.w("LTVJS", "fetch fail " + path, t);
            text = null;
        }
        handBack(activity, token, text);
    }

    /** Calls window.__ltvCloudTextDone(token, text) on the page, as CloudTextTask mode 1 does. */
    static void handBack(MainActivity activity, String token, String text) {
        String json = text != null
                ? JSONObject.quote(text).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                : "null";
        evaluateScript(activity, "window.__ltvCloudTextDone&&window.__ltvCloudTextDone("
                + JSONObject.quote(token) + "," + json + ")");
    }

    /** Serves the page's images from ImageCache when a cached file is ready. */
    static final class PageClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            try {
                if (ImageCache.isImageUrl(url, request.getRequestHeaders().get("Accept"))) {
                    File f = ImageCache.getCachedFileAsync(url);
                    if (f != null) {
                        return new WebResourceResponse(ImageCache.mimeTypeOf(ImageCache.extensionOf(url)), null, new FileInputStream(f));
                    }
                }
            } catch (Exception e) {
                Log.w("LtvImg", "intercept " + url + ": " + e);
            }
            return null;
        }
    }

    /** The JS interface "LtvApp"; results of the slow calls come back through __ltvCloudTextDone. */
    public static final class PageBridge {
        final MainActivity activity;

        PageBridge(MainActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void cloudText(String path, String token) {
            new Thread(new CloudTextTask(activity, path, token, 1)).start();
        }

        @JavascriptInterface
        public void fetch(String url, String token) {
            new Thread(new CloudTextTask(activity, url, token, 0)).start();
        }

        @JavascriptInterface
        public void callAuth(String mode, String payloadJson, String token) {
            new Thread(() -> {
                String out;
                try {
                    out = CloudWebBridge.callAuth(activity, mode, payloadJson);
                } catch (Throwable t) {
                    Log.w("LTVCLD", "callAuth fail", t);
                    out = null;
                }
                handBack(activity, token, out);
            }).start();
        }

        @JavascriptInterface
        public void checkUpdate() {
            activity.runOnUiThread(() -> UpdateManager.checkUpdate(activity, false));
        }

        @JavascriptInterface
        public void openExternal(String url) {
            activity.runOnUiThread(new TaskDispatcher(activity, 16, Uri.parse(url)));
        }

        @JavascriptInterface
        public void play(String url, String title) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    }
}
