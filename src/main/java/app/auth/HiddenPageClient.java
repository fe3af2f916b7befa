/*
 * Serves as the WebViewClient for the hidden bridge view. It marks CloudWebBridge.readyPage as
 * loaded when a page from the cloud host commits or finishes, and runs readyScript on commit. It
 * logs load errors. On a renderer crash it resets the shared view and fails the pending sink.
 */
package app.auth;

import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HiddenPageClient extends WebViewClient {
    /**
     * readyScript runs once the host page is drawn. pending is the sink that is failed if the
     * renderer dies.
     */
    public final String readyScript;
    public final JsChunkSink pending;

    public HiddenPageClient(String str, JsChunkSink jsChunkSink) {
        this.readyScript = str;
        this.pending = jsChunkSink;
    }

    @Override
    public final void onPageCommitVisible(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "v");
        Log.w("LTVCLD", "pageCommitVisible url=" + url);
        // Only URLs starting with the cloud host prefix count. readyScript runs here, which is
        // earlier than onPageFinished.
        if (url != null && StringsKt.startsWith(url, "https://cloud-host.example", false)) {
            CloudWebBridge.readyPage = "home";
            webView.evaluateJavascript(this.readyScript, null);
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "v");
        Log.w("LTVCLD", "pageFinished url=" + url);
        if (url != null && StringsKt.startsWith(url, "https://cloud-host.example", false)) {
            CloudWebBridge.readyPage = "home";
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "v");
        Uri url = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        CharSequence desc = webResourceError != null ? webResourceError.getDescription() : null;
        Log.w("LTVCLD", "onReceivedError " + url + " " + desc);
    }

    @Override
    public final boolean onRenderProcessGone(WebView wv, RenderProcessGoneDetail detail) {
        Intrinsics.checkNotNullParameter(wv, "v");
        Intrinsics.checkNotNullParameter(detail, "detail");
        Log.w("LTVCLD", "render gone, reset hidden webview");
        // Clearing the static view and readyPage makes the next obtainWebView build a new view.
        CloudWebBridge.hiddenWebView = null;
        CloudWebBridge.readyPage = null;
        try {
            ViewParent p = wv.getParent();
            ViewGroup vg = p instanceof ViewGroup ? (ViewGroup) p : null;
            if (vg != null) {
                vg.removeView(wv);
            }
            wv.destroy();
        } catch (Throwable th) {
        }
        // Fails the waiting call at once rather than letting it time out. Returning true tells
        // WebView the crash was handled, so the app process is not killed.
        this.pending.finalPayload.set("页面崩溃");
        this.pending.done.countDown();
        return true;
    }
}
