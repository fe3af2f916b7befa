/*
 * Receives the value of a script that PageLoadTask evaluates on the already loaded cloud page.
 * The script answers through LtvCloud, so the value itself is only logged.
 */
package app.auth;

import android.util.Log;
import android.webkit.ValueCallback;

/** Logs the value returned by evaluateJavascript on the hidden page. */
public final class EvalJsCallback implements ValueCallback<String> {
    @Override
    public final void onReceiveValue(String value) {
        Log.w("LTVCLD", "eval done " + value);
    }
}
