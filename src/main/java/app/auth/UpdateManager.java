/*
 * Checks a remote update manifest, downloads a newer APK and hands it to the system installer,
 * with all state kept in static fields shared across activities. A check fetches update.json from
 * a base URL stored in SharedPreferences and parses it into an UpdateInfo2. The result is cached
 * in latestUpdate and in preferences, so a cold start within ten minutes can reuse it. A download
 * writes to a .part file, compares its SHA-256 with the manifest's hash when one is given, and
 * renames it into place before installApk runs. Installation needs the install-packages permission
 * on API 26+, tries ACTION_VIEW through a FileProvider URI, falls back to a PackageInstaller
 * session, and schedules a delayed InstallCheckTask in either case. A hold tied to the current
 * version code can suppress automatic prompts until the next midnight.
 */
package app.auth;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.belnerel.movie.InstallResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.jvm.internal.Ref;

/**
 * 版本自检 + 应用内更新（跨 Activity 单例）。
 *
 * 拉取 update.json 清单 → 下载 APK（可选 SHA-256 校验）→ 安装：
 *  优先 ACTION_VIEW 交给系统安装界面；该意图不可用时降级 PackageInstaller.Session
 *  （结果由 InstallResultReceiver 接收）。
 */
public final class UpdateManager {
    private static final String TAG = "LTVUPD";

    // 顶部红点：发现的新版本及其检查时间
    public static volatile UpdateInfo2 latestUpdate;
    /**
     * Wall-clock millis of the check behind latestUpdate; autoCheck skips new checks while it is
     * under five minutes (300000 ms) old, and loadLastUpdate restores it from the cached
     * timestamp.
     */
    public static volatile long lastCheckTime;
    /**
     * Set true by autoCheck just before it starts the check thread; later autoCheck calls return
     * early while it stays true.
     */
    public static volatile boolean checking;
    public static volatile boolean promptShown;
    /**
     * showProgress sets it and dismissProgress clears it before the dialog itself is closed.
     */
    public static volatile boolean progressShowing; // 下载/安装遮罩是否仍占用着 Activity
    /**
     * Only one overlay exists at a time: showProgress changes this dialog's message while it is
     * showing instead of opening a second one, and it is null after a failed creation.
     */
    public static ProgressDialog progressDialog;  // 主线程访问
    /**
     * Replaced on every installApk call, before any branch; held weakly so a finished activity can
     * still be collected.
     */
    public static volatile WeakReference<Activity> installActivity;
    public static final UpdateManager INSTANCE = new UpdateManager();
    /**
     * Main-looper handler that the background paths use to reach dialog and activity code.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true in startDownload once its dialog is shown, before the download thread starts.
     */
    public static final AtomicBoolean downloading = new AtomicBoolean(false);

    /** 更新地址：用户可在设置页修改，去掉末尾的 '/'。 */
    public static String getBaseUrl(@NonNull Context ctx) {
        // The "ltv_update" preferences file holds the base URL, the hold keys and the cached last
        // update for this class.
        SharedPreferences sp = ctx.getSharedPreferences("ltv_update", Context.MODE_PRIVATE);
        String b = sp.getString("base_url", null);
        // Falls back to a built-in default when nothing was saved; the loop below strips every
        // trailing slash, so "a/b//" becomes "a/b" and appending "/update.json" never doubles a
        // slash.
        if (b == null) b = "http://192.168.5.8:8080";
        while (b.endsWith("/")) b = b.substring(0, b.length() - 1);
        return b;
    }

    // ---------- 手动检查（带进度框，用于设置页） ----------
    public static void checkUpdate(@NonNull final Activity activity, final boolean silent) {
        // The application context goes to the worker thread; the activity is passed as well.
        final Context ctx = activity.getApplicationContext();
        final String base = getBaseUrl(ctx);
        Log.d(TAG, "check start base=" + base + " silent=" + silent);
        // The holder and the done flag are shared by both tasks created below, and t0 records when
        // the check began.
        final Ref.ObjectRef info = new Ref.ObjectRef();
        final AtomicBoolean done = new AtomicBoolean(false);
        final long t0 = System.currentTimeMillis();
        // Silent checks post no CheckTask to the main thread and only start the background thread.
        if (!silent) {
            mainHandler.post(new CheckTask(activity, done, info, 10));
        }
        // A plain new thread is used because fetchManifest blocks on the network.
        new Thread(new UpdateCheckTask2(ctx, silent, activity, base, done, info, t0)).start();
    }

    /** 结束下载/安装遮罩（在主线程执行）。 */
    public static void dismissProgress() {
        progressShowing = false;
        ProgressDismissTask task = new ProgressDismissTask();
        // Runs inline when already on the main thread and is posted otherwise, so callers on any
        // thread can use it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Reuses an already downloaded file when its hash matches; otherwise it shows a cancelable
     * horizontal progress dialog and downloads on a new thread. It builds and shows the dialog
     * directly from the calling thread.
     */
    public static void startDownload(@NonNull final Activity activity, @NonNull final UpdateInfo2 info) {
        final Context ctx = activity.getApplicationContext();
        // APKs go into an "update" folder under app-specific external storage; the mkdirs result
        // is ignored, so a failure only shows up when the file is written.
        final File outDir = new File(ctx.getExternalFilesDir(null), "update");
        //noinspection ResultOfMethodCallIgnored
        outDir.mkdirs();
        // A blank version name falls back to the numeric code, e.g. name "  " with code 42 gives
        // "ltv-42.apk".
        String ver = info.name.trim().isEmpty() ? String.valueOf(info.code) : info.name;
        final File outFile = new File(outDir, "ltv-" + ver + ".apk");

        // 已下载且校验通过 → 直接安装
        if (outFile.exists() && !info.sha256.trim().isEmpty()
                && sha256Of(outFile).equals(info.sha256.toLowerCase(Locale.ROOT))) {
            // Reached only when the manifest supplies a hash, so without one an existing file is
            // always downloaded again; the hash is lowercased to match sha256Of's lowercase hex.
            installApk(activity, outFile);
            return;
        }

        // Passed to both the cancel button's listener and ApkDownloadTask.
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setTitle("正在更新 " + info.name);
        pd.setMessage("准备中…");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        // Back dismisses the dialog, but a touch outside it does not.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogClickListener2(cancelled, 1, pd));
        pd.show();
        downloading.set(true);

        final long t0 = System.currentTimeMillis();
        // The task receives the dialog, the cancel flag and the start time t0.
        new Thread(new ApkDownloadTask(info, activity, outFile, cancelled, t0, pd)).start();
    }

    /** 后台下载到 file（先写 .part，校验通过后改名）；成功返回 true。 */
    public static boolean downloadSilently(@NonNull Activity activity, @NonNull UpdateInfo2 info, @NonNull File file) {
        String url = info.url;
        // Data lands in file + ".part" first, so an interrupted download never sits under the
        // final name that startDownload checks for reuse.
        File part = new File(file.getAbsolutePath() + ".part");
        try {
            // A leftover .part from an earlier attempt is removed so the new data starts from an
            // empty file.
            if (part.exists()) part.delete();
        } catch (Throwable ignored) {}
        try {
            // URLs under the fixed site prefix are fetched through CloudWebBridge with the prefix
            // stripped, e.g. prefix + "/a.apk" gives path "/a.apk"; any other URL uses plain
            // OkHttp.
            if (url.startsWith("https://cloud-host.example")) {
                // 站内地址走站点下载器
                String path = url.substring("https://cloud-host.example".length());
                if (!CloudWebBridge.downloadFile(activity, path, part, SimpleFunction.NO_PROGRESS)) {
                    try {
                        part.delete();
                    } catch (Throwable ignored) {}
                    return false;
                }
            } else {
                Request request = new Request.Builder().url(url)
                        .header("User-Agent",
                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36")
                        .build();
                // The shared client is used here; try-with-resources closes the response on every
                // path, and a non-2xx code throws into the catch below, which returns false.
                try (Response resp = ResponseCache.client.newCall(request).execute()) {
                    if (!resp.isSuccessful()) throw new IOException("HTTP " + resp.code());
                    ResponseBody body = resp.body();
                    if (body == null) throw new IOException("空响应");
                    try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[65536];
                        int n;
                        // Copies in 64 KiB chunks until read returns -1 at end of stream.
                        while ((n = in.read(buf)) >= 0) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
            // The hash is checked only when the manifest gives one; a mismatch deletes the .part
            // file and reports failure.
            if (!info.sha256.trim().isEmpty()
                    && !sha256Of(part).equals(info.sha256.toLowerCase(Locale.ROOT))) {
                Log.w(TAG, "auto: 校验失败，删除");
                part.delete();
                return false;
            }
            try {
                // The old target is removed first because File.renameTo onto an existing file
                // behaves differently across platforms.
                if (file.exists()) file.delete();
            } catch (Throwable ignored) {}
            // A successful rename is the only path that returns true.
            if (part.renameTo(file)) return true;
            Log.w(TAG, "auto: 改名失败");
        } catch (Exception e) {
            // Any exception, including the IOException thrown for HTTP errors or an empty body, is
            // logged and turned into false.
            Log.w(TAG, "silent download: " + e.getMessage());
            try {
                part.delete();
            } catch (Throwable ignored) {}
            return false;
        }
        // Reached only when the rename failed, so the verified .part is discarded.
        try {
            part.delete();
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns a parsed manifest or throws IOException on an HTTP error, an empty body or text
     * parseManifest rejects; it never returns null.
     */
    @NonNull public static UpdateInfo2 fetchManifest(@NonNull String base) throws IOException {
        Request request = new Request.Builder().url(base + "/update.json")
                .header("Accept", "*/*")
                .build();
        // The derived client forces HTTP/1.1 and uses short timeouts (2 s connect, 4 s read) so an
        // unreachable server fails quickly; newBuilder keeps the shared client's connection pool.
        OkHttpClient client = ResponseCache.client.newBuilder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(2L, TimeUnit.SECONDS)
                .readTimeout(4L, TimeUnit.SECONDS)
                .build();
        try (Response resp = client.newCall(request).execute()) {
            ResponseBody respBody = resp.body();
            if (!resp.isSuccessful()) {
                String body = respBody == null ? null : respBody.string();
                if (body == null) body = "";
                // Tags become spaces and the text is cut to 180 characters, so an HTML error page
                // gives a short message, e.g. "<h1>Not Found</h1>" becomes " Not Found ".
                body = Pattern.compile("<[^>]+>").matcher(body).replaceAll(" ");
                throw new IOException("HTTP " + resp.code() + " :: "
                        + body.substring(0, Math.min(180, body.length())));
            }
            String body = respBody == null ? null : respBody.string();
            if (body == null) throw new IOException("空响应");
            UpdateInfo2 info = parseManifest(body);
            // parseManifest returns null only when it hits an exception, such as text that is not
            // a JSON object.
            if (info == null) throw new IOException("清单格式错误");
            return info;
        }
    }

    @NonNull public static String getManifestPath() {
        // The current millis in query parameter t makes each request URL distinct, so HTTP caches
        // cannot answer with an older manifest.
        return "/update.json?t=" + System.currentTimeMillis();
    }

    /** 暂停自动提示的剩余毫秒；版本变了则清掉暂停并返回 0。 */
    public static long holdRemainingMs(@NonNull Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("ltv_update", Context.MODE_PRIVATE);
        long until = sp.getLong("auto_prompt_hold_until", 0L);
        // Zero or a missing key means no hold is active.
        if (until <= 0L) return 0L;
        // A hold belongs to the version code that set it; once the installed code differs, both
        // keys are removed and no time remains.
        if (sp.getInt("auto_prompt_hold_code", 0) != getVersionCode(ctx)) {
            sp.edit().remove("auto_prompt_hold_until").remove("auto_prompt_hold_code").apply();
            return 0L;
        }
        long left = until - System.currentTimeMillis();
        // Clamped to zero once the hold time has passed; e.g. a hold ending 1000 ms from now
        // returns 1000.
        return left >= 0L ? left : 0L;
    }

    /** 暂停自动提示到明天 0 点。 */
    public static void holdUntilTomorrow(@NonNull Context ctx) {
        // Uses the local time zone: adding a day and zeroing the time fields gives the coming
        // midnight, e.g. 23:30 today becomes 00:00 tomorrow, a hold of 30 minutes.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        saveHold(ctx, c.getTimeInMillis(), "today");
    }

    /** 把“冻结直到某时刻”写进 SP（跨进程持久化）。reason 仅用于日志。 */
    public static void saveHold(@NonNull Context ctx, long untilMs, @NonNull String reason) {
        try {
            // The current version code is stored with the time so holdRemainingMs can drop the
            // hold after an update; apply writes asynchronously.
            ctx.getSharedPreferences("ltv_update", Context.MODE_PRIVATE).edit()
                    .putLong("auto_prompt_hold_until", untilMs)
                    .putInt("auto_prompt_hold_code", getVersionCode(ctx))
                    .apply();
        } catch (Throwable ignored) {}
        Log.d(TAG, "hold[" + reason + "]: "
                + new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(untilMs)) + " 之前不再自动提示");
    }

    public static void installApk(@NonNull Activity activity, @NonNull File file) {
        installActivity = new WeakReference<>(activity);
        // On API 26+ the app needs permission to request installs; without it the overlay is
        // closed, a message is posted and the app's own unknown-sources settings page is opened,
        // so the user has to start the update again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            dismissProgress();
            mainHandler.post(new ActivityMessageTask(activity,
                    "请允许「示例播放器」安装未知应用，然后重新点更新", 1));
            try {
                activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (Throwable ignored) {}
            return;
        }
        // The overlay is shown before any installer launches and is dismissed only on the failure
        // paths here.
        showProgress(activity, "正在安装…");
        // Both the view and session paths schedule the same check 2600 ms later, tagged with the
        // path that was used.
        if (installByView(activity, file)) {
            postInstallCheck(2600L, activity, file, "view");
            return;
        }
        Log.d(TAG, "ACTION_VIEW failed, fallback to session install");
        boolean ok;
        // Any Throwable from the session path, not only IOException, leads to the error message
        // below.
        try {
            installBySession(activity, file);
            ok = true;
        } catch (Throwable e) {
            ok = false;
        }
        if (!ok) {
            dismissProgress();
            mainHandler.post(new ActivityMessageTask(activity,
                    "无法启动安装器，请检查手机的安装权限", 1));
            return;
        }
        postInstallCheck(2600L, activity, file, "session");
    }

    /**
     * Streams the APK into a full-install PackageInstaller session for this app's own package and
     * commits it; the outcome arrives as a broadcast to InstallResultReceiver.
     */
    public static void installBySession(@NonNull Activity activity, @NonNull File file) throws IOException {
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(activity.getPackageName());
        int sessionId = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            // The declared size is the file length, so the session knows the full size before data
            // is written.
            try (OutputStream out = session.openWrite("ltv.apk", 0L, file.length())) {
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) >= 0) {
                        out.write(buf, 0, n);
                    }
                }
                // fsync flushes the written bytes to disk before the session is committed.
                session.fsync(out);
            } catch (IOException e) {
                // A write failure abandons the session so it is not left open, then rethrows to
                // installApk.
                session.abandon();
                throw e;
            }
            Intent intent = new Intent(activity, InstallResultReceiver.class)
                    .setAction("com.belnerel.movie.INSTALL_RESULT");
            // Android 12+ needs an explicit mutability flag; it is mutable so the installer can
            // add its status extras to the broadcast.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // The session id serves as the request code, so each session gets its own
            // PendingIntent.
            session.commit(PendingIntent.getBroadcast(activity, sessionId, intent, flags).getIntentSender());
        }
        Log.d(TAG, "install session committed id=" + sessionId);
    }

    /** 通过 ACTION_VIEW 交给系统安装界面：先试常见安装器包名，再不指定包名。 */
    public static boolean installByView(@NonNull Activity activity, @NonNull File file) {
        Uri uri;
        try {
            // The authority is package name + ".fileprovider"; getUriForFile throws when it
            // matches no declared provider, which makes this method return false.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (Throwable e) {
            uri = null;
        }
        if (uri == null) return false;
        // Known installer packages are tried in order before an intent with no target package.
        String[] installers = {"com.samsung.android.packageinstaller", "com.google.android.packageinstaller"};
        for (String pkg : installers) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (pkg != null) intent.setPackage(pkg);
            // resolveActivity skips candidates that are not on the device; a failed start moves on
            // to the next one.
            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                boolean ok;
                try {
                    activity.startActivity(intent);
                    ok = true;
                } catch (Throwable e) {
                    ok = false;
                }
                Log.d(TAG, "ACTION_VIEW via " + pkg + " ok=" + ok);
                if (ok) return true;
            }
        }
        // Last resort lets the system choose any handler; true means only that startActivity did
        // not throw, not that the install succeeded.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // ---------- 冷启动缓存 ----------

    public static void loadLastUpdate(@NonNull Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("ltv_update", Context.MODE_PRIVATE);
            long ts = sp.getLong("last_ts", 0L);
            // A cache that is missing or older than ten minutes (600000 ms) is ignored.
            if (ts <= 0 || System.currentTimeMillis() - ts > 600000L) return;
            int code = sp.getInt("last_code", 0);
            String url = sp.getString("last_url", null);
            // Needs a positive code and a non-blank URL; null strings are replaced with empty
            // ones.
            if (code > 0 && url != null && !url.trim().isEmpty()) {
                String name = sp.getString("last_name", "");
                String sha = sp.getString("last_sha", "");
                String note = sp.getString("last_note", "");
                latestUpdate = new UpdateInfo2(code, name == null ? "" : name, url,
                        sha == null ? "" : sha, note == null ? "" : note);
                // lastCheckTime takes the cache's timestamp, so autoCheck's five-minute window
                // counts from the original check, e.g. a cache saved three minutes ago suppresses
                // checks for two more minutes.
                lastCheckTime = ts;
            }
        } catch (Throwable ignored) {}
    }

    @Nullable public static UpdateInfo2 parseManifest(@NonNull String jsonText) {
        try {
            JSONObject o = new JSONObject(jsonText);
            // optString returns "" for a missing key, so a manifest without a url still gets the
            // site prefix below.
            String url = o.optString("url");
            // 相对路径补成完整 URL
            if (!url.startsWith("http")) {
                // Leading slashes are stripped, so "a/b.apk" and "/a/b.apk" both become prefix +
                // "/a/b.apk"; the "http" test also accepts https URLs.
                url = "https://cloud-host.example/" + url.replaceAll("^/+", "");
            }
            return new UpdateInfo2(
                    o.optInt("versionCode", 0),
                    o.optString("versionName", ""),
                    url,
                    o.optString("sha256", ""),
                    o.optString("note", ""));
        } catch (Exception e) {
            Log.w(TAG, "parseManifest: " + e.getMessage());
            return null;
        }
    }

    // ---------- 自动检查（后台） ----------
    public static void autoCheck(@NonNull Activity activity) {
        Context app = activity.getApplicationContext();
        if (latestUpdate == null) loadLastUpdate(app); // 冷启动先从上次缓存恢复
        // A known update checked under five minutes ago means no new check is started.
        if (latestUpdate != null
                && System.currentTimeMillis() - lastCheckTime < 300000L) {
            return;
        }
        if (checking) return;
        checking = true;
        // The worker gets the application context as well as the activity.
        new Thread(new UpdateCheckTask(app, activity, 1)).start();
    }

    public static void saveLastUpdate(@NonNull Context ctx, @NonNull UpdateInfo2 info) {
        try {
            // Stamps the current time as last_ts, which loadLastUpdate compares against its
            // ten-minute limit.
            ctx.getSharedPreferences("ltv_update", Context.MODE_PRIVATE).edit()
                    .putInt("last_code", info.code).putString("last_name", info.name)
                    .putString("last_url", info.url).putString("last_sha", info.sha256)
                    .putString("last_note", info.note).putLong("last_ts", System.currentTimeMillis()).apply();
        } catch (Throwable ignored) {}
    }

    /** 文件的 SHA-256（小写十六进制）。 */
    public static String sha256Of(@NonNull File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[65536];
                while (true) {
                    int read = in.read(buf);
                    // Ends at end of stream, where read returns -1.
                    if (read <= 0) break;
                    md.update(buf, 0, read);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two lowercase hex digits per byte give 64 characters, the form the manifest hash
                // is lowercased to for comparison.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Throwable t) {
            // Any failure, such as an IOException for an unreadable file, is rethrown unchanged
            // without a throws clause, so it propagates unchecked through callers such as
            // startDownload and downloadSilently.
            throw sneakyThrow(t);
        }
    }

    /** 显示（或更新）不可取消的安装遮罩；非主线程时转到主线程。 */
    public static void showProgress(@NonNull Activity activity, @NonNull String msg) {
        // Off the main thread no dialog is touched; an ActivityMessageTask is posted with the
        // message instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new ActivityMessageTask(activity, msg, 0));
            return;
        }
        // A finishing activity cannot host a dialog, so the flag is left unchanged.
        if (activity.isFinishing()) return;
        progressShowing = true;
        ProgressDialog current = progressDialog;
        // A dialog already on screen only gets its message updated.
        if (current != null && current.isShowing()) {
            try {
                current.setMessage(msg);
            } catch (Throwable ignored) {}
            return;
        }
        ProgressDialog dialog;
        try {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Throwable e) {
            // A failed creation leaves the field null, so the next call tries to create the dialog
            // again.
            dialog = null;
        }
        progressDialog = dialog;
    }

    // ---------- 公共 API（供设置页/首页使用） ----------

    public static int getVersionCode(@NonNull Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // API 28+ reads the long version code and narrows it to int; older versions read the
            // int field, and any lookup failure yields 0.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) pi.getLongVersionCode() : pi.versionCode;
        } catch (Exception e) { return 0; }
    }

    public static String getVersionName(@NonNull Context ctx) {
        try {
            String vn = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            if (vn != null) return vn;
        } catch (Exception ignored) {}
        // "-" when the name is null or the package lookup fails.
        return "-";
    }

    public static void postInstallCheck(long delayMs, @NonNull Activity activity, @NonNull File file, @NonNull String via) {
        // The same delay is passed to InstallCheckTask as well as used for scheduling.
        mainHandler.postDelayed(new InstallCheckTask(delayMs, activity, file, via), delayMs);
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased, so the
        // original checked exception is thrown without being declared; the RuntimeException return
        // type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
