/*
 * The JS interface "LtvCloud" of the hidden cloud page. The scripts CloudWebBridge runs call it to
 * log steps (mark), hand back text (deliver), announce and send base64 chunks (begin, chunk),
 * report download progress (progress) and end with an error or '' (finish). Everything lands in
 * the current holder, instance, which PageLoadTask publishes before the script runs.
 */
package app.auth;

import android.util.Log;
import android.webkit.JavascriptInterface;

import kotlin.jvm.functions.Function1;

/** Relays the page's calls into the current {@link JsChunkSink}. */
public final class JsSinkRelay {
    public static final JsSinkRelay INSTANCE = new JsSinkRelay();
    public static volatile JsChunkSink instance;

    private JsSinkRelay() {
    }

    @JavascriptInterface
    public final void mark(String step) {
        Log.w("LTVCLD", "mark " + step);
    }

    @JavascriptInterface
    public final void deliver(String text) {
        JsChunkSink sink = instance;
        if (sink == null) {
            return;
        }
        sink.result.set(text);
        sink.done.countDown();
    }

    /** An empty message ends a run without error (the download script's last call). */
    @JavascriptInterface
    public final void finish(String error) {
        JsChunkSink sink = instance;
        if (sink == null) {
            return;
        }
        if (error != null && error.length() > 0) {
            sink.finalPayload.set(error);
        }
        sink.done.countDown();
    }

    @JavascriptInterface
    public final void begin(int total) {
        JsChunkSink sink = instance;
        if (sink != null) {
            sink.total.set(total);
        }
    }

    @JavascriptInterface
    public final void chunk(int index, String data) {
        JsChunkSink sink = instance;
        if (sink == null) {
            return;
        }
        synchronized (sink.chunks) {
            sink.chunks.put(index, data);
        }
    }

    /** Hands the percent done to the holder's listener. */
    @JavascriptInterface
    public final void progress(double loaded, double total) {
        JsChunkSink sink = instance;
        Function1 listener = sink != null ? sink.listener : null;
        if (listener != null && total > 0) {
            listener.invoke((int) (loaded * 100 / total));
        }
    }
}
