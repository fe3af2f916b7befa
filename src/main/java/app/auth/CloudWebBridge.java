/*
 * Runs network work inside one hidden WebView and blocks the calling thread until the page reports
 * back. Each call takes callLock and builds a JavaScript snippet. It passes the snippet with a new
 * JsChunkSink to runScriptAndWait, which posts a PageLoadTask to the main thread and waits on the
 * sink's done latch for a set number of seconds. The page reports through the LtvCloud interface,
 * filling the sink's result, finalPayload, total and chunks. The static hiddenWebView and
 * readyPage are shared by every call: readyPage equal to "home" lets evaluate reuse the loaded
 * page, and a null hiddenWebView makes obtainWebView build a new one.
 */
package app.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belnerel.movie.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CloudWebBridge {
    /**
     * Shared by all calls; set to null on a download timeout or a renderer crash so that
     * obtainWebView builds a new view.
     */
    public static WebView hiddenWebView;
    /**
     * Set to "home" after a completed call or when a cloud-host page loads, and null while no page
     * is known to be loaded. It is volatile because the main thread and the waiting worker threads
     * both read and write it.
     */
    public static volatile String readyPage;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serializes every call, because they all share one web view and one JsSinkRelay slot.
     */
    public static final ReentrantLock callLock = new ReentrantLock();

    /**
     * Returns the cached view if there is one. Otherwise it builds a view with JavaScript on,
     * attaches it to the activity inside a 1x1-pixel frame so it is laid out without taking screen
     * space, and registers the LtvCloud bridge.
     */
    public static final WebView obtainWebView(Activity activity) {
        WebView wvKey = hiddenWebView;
        if (wvKey != null) {
            return wvKey;
        }
        WebView v = new WebView(activity);
        WebSettings s = v.getSettings();
        s.setJavaScriptEnabled(true);
        v.setVisibility(0);
        if (v.getParent() == null) {
            ViewGroup host = new FrameLayout(activity);
            activity.addContentView(host, new ViewGroup.LayoutParams(1, 1));
            host.addView(v, new ViewGroup.LayoutParams(1, 1));
        }
        v.addJavascriptInterface(JsSinkRelay.INSTANCE, "LtvCloud");
        // A new view has no page loaded yet, so evaluate must not treat it as hot.
        readyPage = null;
        hiddenWebView = v;
        return v;
    }

    public static final String callAuth(MainActivity activity, String mode, String payloadJson) throws InterruptedException {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(payloadJson, "payloadJson");
        JsChunkSink sink = new JsChunkSink();
        ReentrantLock reentrantLock = callLock;
        reentrantLock.lock();
        try {
            // escape the payload for a single-quoted JS string literal
            String safe = StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(payloadJson, "\\", "\\\\", false), "'", "\\'", false), "\n", "\\n", false), "\r", "\\r", false);
            // If an earlier call already loaded the SDK, the snippet reuses window.__ltvAuthT.
            // Otherwise it fetches both SDK scripts, evaluates them globally and then calls it,
            // and fails at once while __ltvAuthLoading is set. The page-side timeout is 17000 ms
            // (20000 - 3000), three seconds under the 20-second wait below. In the escaping above,
            // backslashes are doubled first, so a'b becomes a\'b and the added backslash is not
            // doubled again.
            String js = "(function(){function done(r){LtvCloud.mark('done');LtvCloud.deliver(r);}function fail(e){LtvCloud.mark('fail:'+(e&&e.message||e));LtvCloud.finish(String(e && e.message || e));}LtvCloud.mark('start mode=" + mode + "');if(window.__ltvAuthT){window.__ltvAuthT('" + mode + "','" + safe + "'," + (20000 - 3000) + ").then(done).catch(fail);return;}if(window.__ltvAuthLoading){fail('SDK 正在加载，请稍后重试');return;}window.__ltvAuthLoading=true;function get(url){return new Promise(function(res,rej){var x=new XMLHttpRequest();x.open('GET',url,true);x.onload=function(){res(x.responseText);};x.onerror=function(){rej(new Error('xhr fail ' + url));};x.send();});}LtvCloud.mark('sdk-get');Promise.all([get('/sdk/cloud-sdk.js'),get('/sdk/ltv-auth.js')]).then(function(parts){LtvCloud.mark('sdk-got len='+(parts[0]||'').length);(0,eval)(parts[0]);(0,eval)(parts[1]);window.__ltvAuthLoading=false;LtvCloud.mark('sdk-eval-done');window.__ltvAuthT('" + mode + "','" + safe + "'," + (20000 - 3000) + ").then(done).catch(fail);}).catch(function(e){window.__ltvAuthLoading=false;fail(e);});})()";
            // False means the latch did not reach zero within 20 seconds. Any text that arrived
            // late is logged, up to its first 200 characters, and null is returned.
            if (!runScriptAndWait(activity, js, sink, 20, true)) {
                String cur = readyPage;
                String late = sink.result.get();
                Log.w("LTVCLD", "callAuth timeout " + mode + " (readyPage=" + cur + ") lateText=" + (late == null ? null : StringsKt.take(late, 200)));
                // Clears the relay only if it still holds this call's sink, so any other sink is
                // left in place.
                if (JsSinkRelay.instance == sink) {
                    JsSinkRelay.instance = null;
                }
                // The lock is released by hand on each return path and in the catch, not in a
                // finally block.
                reentrantLock.unlock();
                return null;
            }
            // A completed call shows the page is loaded, so later evaluate calls may try it hot.
            readyPage = "home";
            if (JsSinkRelay.instance == sink) {
                JsSinkRelay.instance = null;
            }
            String fin = sink.finalPayload.get();
            // A non-null finalPayload means the page reported an error. It is returned as
            // {"ok":false,"error":...}, with the text quoted by toJsonString so the reply stays
            // valid JSON.
            if (fin != null) {
                Log.w("LTVCLD", "callAuth error " + mode + ": " + fin);
                String jsonString = toJsonString(fin);
                reentrantLock.unlock();
                return "{\"ok\":false,\"error\":" + jsonString + "}";
            }
            // On success this returns the text the page passed to deliver, which may be null.
            String str = sink.result.get();
            reentrantLock.unlock();
            return str;
        } catch (Throwable th) {
            reentrantLock.unlock();
            throw th;
        }
    }

    /**
     * Fetches exactUrl inside the page as an ArrayBuffer and has the page base64-encode it through
     * a data URL. The page sends the text in 262144-character pieces: begin with the count, then
     * one chunk call per piece, then finish. The decoded bytes are written to outFile. listener is
     * attached to the sink, and the wait is 40 seconds on the existing view. The method returns
     * true only when every chunk arrived and the file was written.
     */
    public static final boolean downloadFile(Activity activity, String exactUrl, File outFile, Function1 listener) throws InterruptedException {
        JsChunkSink sink = new JsChunkSink();
        sink.listener = listener;
        ReentrantLock reentrantLock = callLock;
        reentrantLock.lock();
        try {
            // String.valueOf turns a null URL into the text null, and toJsonString then quotes it
            // as a JS literal.
            String str = toJsonString(String.valueOf(exactUrl));
            // Example: a 600000-character base64 string gives n = 3 chunks of 262144, 262144 and
            // 75712 characters. An empty body gives n = 0, plus one empty chunk 0.
            if (!runScriptAndWait(activity, "(function(){var x=new XMLHttpRequest();x.open('GET'," + str + ",true);x.responseType='arraybuffer';x.onprogress=function(e){if(e.lengthComputable&&e.total>0)LtvCloud.progress(e.loaded,e.total);};x.onerror=function(){LtvCloud.finish('xhr err');};x.onload=function(){try{var blob=new Blob([x.response]);var fr=new FileReader();fr.onload=function(){var s=fr.result;var b64=s.substring(s.indexOf(',')+1);var CH=262144;var n=Math.ceil(b64.length/CH)||0;LtvCloud.begin(n);for(var i=0,j=0;i<b64.length;i+=CH,j++)LtvCloud.chunk(j,b64.substr(i,CH));if(n===0)LtvCloud.chunk(0,'');LtvCloud.finish('');};fr.onerror=function(){LtvCloud.finish('read err');};fr.readAsDataURL(blob);}catch(e){LtvCloud.finish(String(e));}};x.send();})()", sink, 40, false)) {
                String cur = exactUrl;
                Log.w("LTVCLD", "download timeout " + cur);
                if (JsSinkRelay.instance == sink) {
                    JsSinkRelay.instance = null;
                }
                // On a timeout the view is detached from the shared state and handed to
                // WebViewCleaner on the main thread, so the next call builds a new view.
                WebView webView = hiddenWebView;
                if (webView != null) {
                    hiddenWebView = null;
                    readyPage = null;
                    mainHandler.post(new WebViewCleaner(webView, 1));
                }
                return false;
            }
            readyPage = "home";
            if (JsSinkRelay.instance == sink) {
                JsSinkRelay.instance = null;
            }
            String fin = sink.finalPayload.get();
            if (fin != null) {
                Log.w("LTVCLD", "download error: " + fin);
                return false;
            }
            try {
                // total is the count sent by begin. If begin never came, it is null, checkNotNull
                // throws, and the catch below returns false.
                Integer total = sink.total.get();
                // Reads the chunks while holding the map's own monitor.
                synchronized (sink.chunks) {
                    Intrinsics.checkNotNull(total);
                    // A count of zero, as for an empty body, is treated as failure, so no empty
                    // file is written.
                    if (total <= 0) {
                        return false;
                    }
                    // reassemble the base64 chunks delivered by the page
                    StringBuilder sb = new StringBuilder();
                    int count = total;
                    int i = 0;
                    // A missing index means the transfer was incomplete, and then nothing is
                    // written.
                    while (i < count) {
                        String it = sink.chunks.get(i);
                        if (it == null) {
                            return false;
                        }
                        sb.append(it);
                        i++;
                    }
                    // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException,
                    // which the catch below logs.
                    byte[] bytes = Base64.decode(sb.toString(), 0);
                    File parentFile = outFile.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    // Creates or truncates outFile. closeFinally closes the stream on both paths
                    // and attaches any close error to a write error.
                    FileOutputStream out = new FileOutputStream(outFile);
                    try {
                        out.write(bytes);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(out, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(out, null);
                    return true;
                }
            } catch (Exception e) {
                Log.w("LTVCLD", "download assemble: " + e);
                return false;
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Fetches path as text through the page. If a page is marked loaded, it first tries the
     * current view for at most 2 seconds. On a miss, or when no page is ready, it loads a fresh
     * view and waits at least 9 seconds. Example: waitSec 4 gives a 2-second hot try, then a
     * 9-second fresh try.
     */
    public static final String evaluate(Activity activity, String path, long waitSec) throws InterruptedException {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(path, "path");
        String ready = readyPage;
        if (Intrinsics.areEqual(ready, "home")) {
            String out = fetchText(activity, path, Math.min(waitSec, 2), false);
            if (out != null) {
                return out;
            }
            Log.w("LTVCLD", "hot eval miss, retry with fresh webview: " + path);
        }
        return fetchText(activity, path, Math.max(waitSec, 9), true);
    }

    /**
     * Quotes text as a JSON/JS string literal. A quote, backslash, newline, CR or tab gets a short
     * escape, other characters below space become a backslash-u form, and everything else is
     * copied. So a tab becomes backslash-t and character 1 becomes backslash-u0001.
     */
    public static final String toJsonString(String text) {
        StringBuilder sb = new StringBuilder("\"");
        int length = text.length();
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            if (c == '\"') {
                sb.append("\\\"");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else if (c == 10) {
                sb.append("\\n");
            } else if (c == 13) {
                sb.append("\\r");
            } else if (c == 9) {
                sb.append("\\t");
            } else if (Intrinsics.compare(c, 32) < 0) {
                String format = String.format("\\u%04x", Arrays.copyOf(new Object[]{Integer.valueOf(c)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                sb.append(format);
            } else {
                sb.append(c);
            }
            i++;
        }
        String sb2 = sb.append('\"').toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    /**
     * Runs a GET for path inside the page and returns responseText, or null on a timeout or a page
     * error. wait is in seconds, and fresh is passed through to PageLoadTask.
     */
    public static final String fetchText(Activity activity, String path, long wait, boolean fresh) throws InterruptedException {
        JsChunkSink sink = new JsChunkSink();
        ReentrantLock reentrantLock = callLock;
        reentrantLock.lock();
        try {
            if (!runScriptAndWait(activity, "(function(){var x=new XMLHttpRequest();x.open('GET'," + toJsonString(String.valueOf(path)) + ",true);x.onload=function(){try{LtvCloud.deliver(x.responseText);}catch(e){LtvCloud.finish(String(e));}};x.onerror=function(){LtvCloud.finish('xhr err');};x.send();})()", sink, wait, fresh)) {
                Log.w("LTVCLD", "fetchText timeout " + path + " (wait=" + wait + "s fresh=" + fresh + ")");
                return null;
            }
            readyPage = "home";
            if (JsSinkRelay.instance == sink) {
                JsSinkRelay.instance = null;
            }
            String fin = sink.finalPayload.get();
            if (fin != null) {
                Log.w("LTVCLD", "fetchText error: " + fin);
                return null;
            }
            String str = sink.result.get();
            return str;
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Posts the load-and-run step to the main thread and blocks on the sink's latch, returning
     * false if waitSec seconds pass first. Call it off the main thread: on the main thread the
     * posted task could not run until the wait ended, so every call would time out.
     */
    public static final boolean runScriptAndWait(Activity activity, String script, JsChunkSink sink, long waitSec, boolean freshWebView) throws InterruptedException {
        mainHandler.post(new PageLoadTask(freshWebView, System.currentTimeMillis(), activity, sink, script));
        return sink.done.await(waitSec, TimeUnit.SECONDS);
    }
}
