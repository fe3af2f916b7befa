/*
 * Runs on a posted thread against static state in CloudWebBridge: the hidden web view, the name of
 * the page it has ready, and a main handler. A fresh run first tears the old view down. The task
 * then gets a view from obtainWebView, installs a HiddenPageClient for the script and publishes
 * the holder through JsSinkRelay.instance. Results and failures reach the caller through the
 * holder.
 */
package app.auth;

import kotlin.jvm.internal.Intrinsics;

/** Loads the hidden cloud page, or runs the script on it when that page is already loaded. */
public final class PageLoadTask implements Runnable {
    public final String page;
    public final boolean fresh;
    public final long startTimeMs;
    public final android.app.Activity activity;
    public final JsChunkSink holder;
    public final String js;

    public PageLoadTask(boolean fresh, long startTimeMs, android.app.Activity activity, JsChunkSink holder, String js) {
        // Fixed to "home", so the load below always takes the non-auth URL.
        this.page = "home";
        this.fresh = fresh;
        this.startTimeMs = startTimeMs;
        this.activity = activity;
        this.holder = holder;
        this.js = js;
    }

    @Override
    public final void run() {
        String page = this.page;
        boolean fresh = this.fresh;
        long startTimeMs = this.startTimeMs;
        android.app.Activity activity = this.activity;
        JsChunkSink holder = this.holder;
        String js = this.js;
        Intrinsics.checkNotNullParameter(page, "$page");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(holder, "$b");
        Intrinsics.checkNotNullParameter(js, "$js");
        try {
            // The logged delay is the time between startTimeMs and this run.
            android.util.Log.w("LTVCLD", "runTask post run page=" + page + " fresh=" + fresh + " delay=" + (System.currentTimeMillis() - startTimeMs) + "ms");
            if (fresh) {
                android.webkit.WebView webView = CloudWebBridge.hiddenWebView;
                if (webView != null) {
                    // Clearing both statics before teardown means later non-fresh runs find no
                    // ready page and reload.
                    CloudWebBridge.hiddenWebView = null;
                    CloudWebBridge.readyPage = null;
                    try {
                        webView.loadUrl("about:blank");
                        android.view.ViewParent parent = webView.getParent();
                        android.view.ViewGroup viewGroup = parent instanceof android.view.ViewGroup ? (android.view.ViewGroup) parent : null;
                        if (viewGroup != null) {
                            viewGroup.removeView(webView);
                        }
                        webView.destroy();
                    } catch (Throwable ignored) {
                    }
                }
            }
            android.os.Handler handler = CloudWebBridge.mainHandler;
            android.webkit.WebView view = CloudWebBridge.obtainWebView(activity);
            JsSinkRelay.instance = holder;
            view.setWebViewClient(new HiddenPageClient(js, holder));
            // Loads when the run is fresh or readyPage differs from page; only a matching ready
            // page goes straight to evaluation.
            if (fresh || !Intrinsics.areEqual(CloudWebBridge.readyPage, page)) {
                String url = Intrinsics.areEqual(page, "auth") ? "https://cloud-host.example/_auth.html" : "https://cloud-host.example/";
                android.util.Log.w("LTVCLD", "loadUrl -> " + url);
                view.loadUrl(url);
            } else {
                try {
                    view.evaluateJavascript(js, new EvalJsCallback());
                } catch (Exception e) {
                    android.util.Log.w("LTVCLD", "eval " + e);
                }
            }
        } catch (Exception e) {
            // Any other exception stores its message in finalPayload and counts done down, which
            // releases a waiter with the error.
            holder.finalPayload.set(e.getMessage());
            holder.done.countDown();
        }
    }

}
