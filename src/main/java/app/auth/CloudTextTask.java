/*
 * Runs one of two jobs for MainActivity, chosen by mode: 0 hands path and token to
 * MainActivity.runPathTask, any other value evaluates path through CloudWebBridge and returns the
 * text to the page through a script run on the UI thread.
 */
package app.auth;

import android.util.Log;

import com.belnerel.movie.MainActivity;

import org.json.JSONObject;

import kotlin.text.StringsKt;

/** MainActivity 的后台任务：mode 0 交给 MainActivity 处理 path/token；
 *  其它 mode 读取云端文本，经 window.__ltvCloudTextDone 回调给页面。 */
public final class CloudTextTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String path;
    public final String token;

    public CloudTextTask(MainActivity activity, String path, String token, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = path;
        this.token = token;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                MainActivity.runPathTask(activity, path, token);
                return;
            default: {
                String txt;
                // Any failure is logged and becomes null, which the page receives as JavaScript
                // null.
                try { txt = CloudWebBridge.evaluate(activity, path, 10L); }
                catch (Throwable t) { Log.w("LTVCLD", "cloudTextAsync fail", t); txt = null; }
                // U+2028/U+2029 在 JS 源码里算换行，需额外转义
                String json = (txt != null)
                        ? StringsKt.replace(StringsKt.replace(JSONObject.quote(txt), "\u2028", "\\u2028", false), "\u2029", "\\u2029", false)
                        : "null";
                // The call runs only if the page defined __ltvCloudTextDone; the JSON-quoted token
                // comes first, the text second.
                final String cb = "window.__ltvCloudTextDone&&window.__ltvCloudTextDone("
                        + JSONObject.quote(token) + "," + json + ")";
                activity.runOnUiThread(new JsEvaluator(activity, cb, 1));
                return;
            }
        }
    }
}
