/*
 * Both modes share one teardown sequence, and errors from any step are swallowed, ending the task
 * quietly.
 */
package app.auth;

import kotlin.jvm.internal.Intrinsics;

/** Worker thunk: removes a web view from its parent, then destroys it (mode 1 loads a blank page first). */
public final class WebViewCleaner implements Runnable {
    public final int mode;
    public final android.webkit.WebView webView;

    public WebViewCleaner(android.webkit.WebView w, int mode) {
        this.mode = mode;
        this.webView = w;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        android.webkit.WebView webView = this.webView;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(webView, "$w");
                try {
                    android.view.ViewParent parent = webView.getParent();
                    // getParent may return null or a parent that is not a ViewGroup, so the cast
                    // is guarded; only a ViewGroup can remove the view.
                    android.view.ViewGroup viewGroup = parent instanceof android.view.ViewGroup ? (android.view.ViewGroup) parent : null;
                    if (viewGroup != null) {
                        viewGroup.removeView(webView);
                    }
                    // Detaching before destroy keeps a destroyed view out of the layout.
                    webView.destroy();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(webView, "$w");
                try {
                    // Loading a blank page first stops the current page before teardown.
                    webView.loadUrl("about:blank");
                    android.view.ViewParent parent2 = webView.getParent();
                    android.view.ViewGroup viewGroup2 = parent2 instanceof android.view.ViewGroup ? (android.view.ViewGroup) parent2 : null;
                    if (viewGroup2 != null) {
                        viewGroup2.removeView(webView);
                    }
                    webView.destroy();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
        }
    }

}
