/*
 * Downloads an update APK into apkFile inside run(), blocking until done, and reports progress by
 * posting Runnables for progressDialog to UpdateManager.mainHandler. URLs with the cloud prefix go
 * through CloudWebBridge.downloadFile; all others stream through ResponseCache.client. After
 * either path, a non-blank sha256 from info is checked against the file. Any failure, including a
 * cancel through the shared cancelled flag, deletes the file and keeps a message. The task then
 * waits until at least 800 ms have passed since startTime and posts UpdateInstallTask with the
 * outcome, message and file.
 */
package app.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/** 下载更新 APK 并显示进度：云端地址走 CloudWebBridge，其它走 OkHttp；下完按 sha256 校验后通知 UI。 */
public final class ApkDownloadTask implements Runnable {
    public final UpdateInfo2 info;
    public final Activity activity;
    public final File apkFile;
    /**
     * Shared flag polled before every read in the OkHttp path, consulted when the cloud path
     * fails, and also passed on to UpdateInstallTask.
     */
    public final AtomicBoolean cancelled;
    public final long startTime;
    public final ProgressDialog progressDialog;

    public ApkDownloadTask(UpdateInfo2 info, Activity activity, File apkFile, AtomicBoolean cancelled, long startTime, ProgressDialog progressDialog) {
        this.info = info;
        this.activity = activity;
        this.apkFile = apkFile;
        this.cancelled = cancelled;
        this.startTime = startTime;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        final Handler mh = UpdateManager.mainHandler;
        final UpdateInfo2 info0 = info;
        final String expectedSha = info0.sha256, url = info0.url;
        final Activity activity = this.activity;
        final File apkFile = this.apkFile;
        final AtomicBoolean cancelled = this.cancelled;
        final ProgressDialog progressDialog = this.progressDialog;
        final long tDownloadStart = startTime;  // 下载开始时间，保证进度条至少显示 800ms
        // Ref holders carry the outcome and message into UpdateInstallTask; okSet ends true only
        // after the download and the optional hash check both pass.
        Ref.BooleanRef okSet = new Ref.BooleanRef();
        Ref.ObjectRef errMsgSet = new Ref.ObjectRef();

        try {
            // 云端资源走 CloudWebBridge；其它地址直接 OkHttp
            if (StringsKt.startsWith(url, "https://cloud-host.example", false)) {
                // Only the remainder after the prefix is passed on; e.g. the prefix followed by
                // /files/app.apk becomes /files/app.apk.
                String fullUrl = StringsKt.removePrefix(url, "https://cloud-host.example");
                mh.post(new ProgressMessageTask(progressDialog, 0));
                okSet.element = CloudWebBridge.downloadFile(activity, fullUrl, apkFile, new TaskFunction(1, progressDialog));
                if (!okSet.element) {
                    // downloadFile gives only a boolean, so the cancel flag decides whether the
                    // cancel message or the network message is reported.
                    String cf = cancelled.get() ? "已取消" : "云端连接失败，请检查网络后重试";
                    throw new IOException(cf);
                }
            } else {
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/91.0.4472.124 Safari/537.36");
                Request req = builder.build();
                // execute() blocks; the response, body stream and file stream are each closed by
                // closeFinally in nested finally blocks, innermost first, with any pending error
                // passed along.
                Response resp = ResponseCache.client.newCall(req).execute();
                Throwable respError = null;
                try {
                    // A non-2xx status lands in the outer catch with a message such as HTTP 404.
                    if (!resp.isSuccessful())
                        throw new IOException("HTTP " + resp.code());
                    long total = -1;
                    // contentLength() is -1 when the server sends no length; total also stays -1
                    // when there is no body.
                    if (resp.body() != null) total = resp.body().contentLength();
                    Log.d("LTVUPD", "download start total=" + total);
                    // 总大小未知时切到不定进度；total>0 交给下面的百分比分支
                    if (total <= 0) {
                        mh.post(new ProgressMessageTask(progressDialog, 1));
                    }
                    InputStream is = resp.body() != null ? resp.body().byteStream() : null;
                    // With no body stream the file is never written here, and only the hash check
                    // below can still fail the download.
                    if (is != null) {
                        Throwable isError = null;
                        try {
                            FileOutputStream fos = new FileOutputStream(apkFile);
                            Throwable fosError = null;
                            try {
                                byte[] buf = new byte[65536];
                                long done = 0, lastDoneUpdate = 0;  // 上次更新下载量文本的时间
                                int lastPct = -1;  // 上次发出的百分比
                                while (true) {
                                    // 取消：抛 IOException 中止，关闭流后由外层删半成品文件
                                    if (cancelled.get()) throw new IOException("已取消");
                                    int n = is.read(buf);
                                    // read returns -1 at end of stream; 0 is treated as the end
                                    // too.
                                    if (n <= 0) break;
                                    fos.write(buf, 0, n);
                                    done += n;
                                    // total>0：百分比变化才更新；否则每 300ms 更新已下载大小
                                    if (total > 0) {
                                        // Integer percent: 5,242,880 of 10,485,760 bytes gives 50,
                                        // posted as 5.0 of 10.0 MB; posting only on change keeps
                                        // it to at most 101 updates.
                                        int pct = (int)(done * 100 / total);
                                        if (pct != lastPct) {
                                            lastPct = pct;
                                            mh.post(new DownloadProgressUpdater(progressDialog, pct, done / 1024.0 / 1024.0, total / 1024.0 / 1024.0));
                                        }
                                    } else {
                                        long now = System.currentTimeMillis();
                                        if (now - lastDoneUpdate > 300) {
                                            lastDoneUpdate = now;
                                            mh.post(new DownloadedSizeUpdater(progressDialog, done / 1024.0 / 1024.0));
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                fosError = t;
                                throw t;
                            } finally { CloseableKt.closeFinally(fos, fosError); }
                        } catch (Throwable t) {
                            isError = t;
                            throw t;
                        } finally { CloseableKt.closeFinally(is, isError); }
                    }
                } catch (Throwable t) {
                    respError = t;
                    throw t;
                } finally { CloseableKt.closeFinally(resp, respError); }
            }
            // 有 sha256 时校验下载结果
            if (!StringsKt.isBlank(expectedSha)) {
                String actual = UpdateManager.sha256Of(apkFile);
                // Only the expected value is lowercased (Locale.ROOT); the computed digest is
                // compared exactly as sha256Of returns it.
                if (!Objects.equals(actual, expectedSha.toLowerCase(Locale.ROOT)))
                    throw new IOException("校验失败，下载不完整");
            }
            okSet.element = true;
        } catch (Exception e) {
            okSet.element = false;
            // This is the text UpdateInstallTask receives; an exception without a message falls
            // back to its simple class name, e.g. SocketTimeoutException.
            errMsgSet.element = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            // Removes the partial or hash-mismatched file so no unverified APK is left at apkFile.
            apkFile.delete();
        }

        // 不论成败/取消/异常，都按开始时间至少显示 800ms 进度条再走完成回调
        long elapsed = System.currentTimeMillis() - tDownloadStart;
        // Example: 300 ms elapsed gives a 500 ms sleep; 1200 ms elapsed gives none.
        long remain = 800 - elapsed;
        if (remain < 0) remain = 0;
        if (remain > 0) {
            // An interrupt is rethrown unchanged through sneakyThrow, so run() exits and
            // UpdateInstallTask is not posted.
            try { Thread.sleep(remain); } catch (InterruptedException e) { throw sneakyThrow(e); }
        }

        // 无论成败/取消，通知 UI
        mh.post(new UpdateInstallTask(activity, okSet, apkFile, cancelled, errMsgSet, progressDialog));
    }

    // 原样抛出受检异常（不包装）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
