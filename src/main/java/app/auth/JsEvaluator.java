/*
 * Packs an activity, a script and a mode into a Runnable so that evaluation can be posted and run
 * later. The mode is fixed at construction and checked on each run.
 */
package app.auth;

import android.util.Log;
import android.webkit.WebView;

import com.belnerel.movie.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** Runs a script through {@link MainActivity} in mode 0, otherwise directly in its web view. */
public final class JsEvaluator implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String script;

    public JsEvaluator(MainActivity activity, String js, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.script = js;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String js = this.script;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                MainActivity.evaluateScript(activity, js);
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(js, "$js");
                // If the activity is finishing or destroyed, the task does nothing, so no script
                // reaches a torn-down web view.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                try {
                    WebView webView = activity.webView;
                    // Throwing null raises a NullPointerException that the catch below logs, so a
                    // missing web view ends in a warning rather than a crash.
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    // The null callback discards the script's result.
                    webView.evaluateJavascript(js, null);
                    return;
                } catch (Throwable e) {
                    Log.w("LTVJS", "cloudTextAsync callback fail", e);
                    return;
                }
        }
    }

}
