/*
 * Runs background update work in one of two modes. Mode 0 fetches the update manifest and stops if
 * the remote code is not newer, a manual download is running, or a matching APK is already on
 * disk; otherwise it downloads the APK silently. Any other mode prewarms: it fetches the manifest,
 * stores it in UpdateManager's latestUpdate, lastCheckTime and saved copy, then always clears
 * UpdateManager.checking. Both modes try a direct fetch and the hidden web view, in opposite
 * orders.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateCheckTask implements Runnable {
    public final int mode;
    public final Context context;
    public final Activity activity;

    /**
     * context may be null here. Both branches check it with checkNotNull, and the
     * NullPointerException that throws is logged by the surrounding catch.
     */
    public UpdateCheckTask(Context context, Activity activity, int mode) {
        this.mode = mode;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Context context = this.context;
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                try {
                    Context context2 = context;
                    Intrinsics.checkNotNull(context2);
                    String base = UpdateManager.getBaseUrl(context2);

                    UpdateInfo2 info = null;
                    // A thrown fetch is treated like an empty result, so the web view fallback
                    // below can still run.
                    try {
                        info = UpdateManager.fetchManifest(base);
                    } catch (Exception e) {
                        // falls back to the hidden web view below
                    }
                    // The web view route is skipped when the base URL contains the cloud host
                    // prefix. evaluate with 4 gives a 2-second hot try and, if needed, a 9-second
                    // fresh try.
                    if (info == null && !StringsKt.contains(base, "https://cloud-host.example", false)) {
                        String raw = CloudWebBridge.evaluate(activity, UpdateManager.getManifestPath(), 4);
                        if (raw != null) {
                            info = UpdateManager.parseManifest(raw);
                        }
                    }
                    if (info == null) {
                        Log.d("LTVUPD", "auto: 取清单失败");
                        return;
                    }
                    String sha = info.sha256;
                    int curCode = UpdateManager.getVersionCode(context);
                    int remote = info.code;
                    String verName = info.name;
                    // Only a strictly higher remote code goes ahead; an equal code counts as
                    // current.
                    if (remote <= curCode) {
                        Log.d("LTVUPD", "auto: 已是最新 " + verName);
                        return;
                    } else if (UpdateManager.downloading.get()) {
                        Log.d("LTVUPD", "auto: 手动更新中，跳过");
                        return;
                    } else {
                        File updDir = new File(context.getExternalFilesDir(null), "update");
                        // A blank name falls back to the code, so a blank name with code 42 gives
                        // ltv-42.apk.
                        File apk = new File(updDir,
                                "ltv-" + (StringsKt.isBlank(verName) ? String.valueOf(remote) : verName) + ".apk");
                        // An existing file is kept only when the manifest has a hash and the
                        // file's sha256 equals that hash lowercased. Without a hash the file is
                        // downloaded again.
                        if (apk.exists() && !StringsKt.isBlank(sha)) {
                            String local = UpdateManager.sha256Of(apk);
                            String lowerCase = sha.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            if (Intrinsics.areEqual(local, lowerCase)) {
                                Log.d("LTVUPD", "auto: 本地已有校验通过的 " + verName);
                                return;
                            }
                        }
                        updDir.mkdirs();
                        // The logged size is 0 when the file was not created.
                        boolean ok = UpdateManager.downloadSilently(activity, info, apk);
                        Log.d("LTVUPD", "auto download " + verName + " ok=" + ok + " size="
                                + (apk.exists() ? apk.length() : 0L));
                    }
                } catch (Exception e2) {
                    Throwable th = e2;
                    Log.w("LTVUPD", "auto download failed: " + th.getMessage());
                }
                return;
            default:
                Context context3 = this.context;
                Activity activity2 = this.activity;
                Intrinsics.checkNotNullParameter(activity2, "$activity");
                try {
                    Context context4 = context3;
                    Intrinsics.checkNotNull(context4);
                    String base2 = UpdateManager.getBaseUrl(context4);
                    UpdateInfo2 info2 = null;
                    // Prewarm asks the web view first and uses a direct fetch only if that gave
                    // nothing or was skipped. A failed direct fetch is caught as Result.Failure
                    // and leaves info2 null.
                    if (!StringsKt.contains(base2, "https://cloud-host.example", false)) {
                        String raw2 = CloudWebBridge.evaluate(activity2, UpdateManager.getManifestPath(), 4);
                        if (raw2 != null) {
                            info2 = UpdateManager.parseManifest(raw2);
                        }
                    }
                    if (info2 == null) {
                        Object it;
                        try {
                            it = UpdateManager.fetchManifest(base2);
                        } catch (Throwable th) {
                            it = new Result.Failure(th);
                        }
                        if (!(it instanceof Result.Failure)) {
                            info2 = (UpdateInfo2) it;
                        }
                    }
                    if (info2 != null) {
                        // The manifest is stored in memory and persisted together, stamped with
                        // the current time.
                        UpdateManager.latestUpdate = info2;
                        UpdateManager.lastCheckTime = System.currentTimeMillis();
                        UpdateManager.saveLastUpdate(context3, info2);
                        Log.d("LTVUPD", "prewarm ok code=" + info2.code);
                    } else {
                        Log.d("LTVUPD", "prewarm failed");
                    }
                } catch (Exception e3) {
                    Exception e1 = e3;
                    Log.w("LTVUPD", "prewarm err: " + e1.getClass().getSimpleName() + " " + e1.getMessage());
                } finally {
                    // Cleared on every exit path, including exceptions.
                    UpdateManager.checking = false;
                }
                return;
        }
    }
}
