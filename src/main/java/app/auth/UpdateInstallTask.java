/*
 * Runs once a download ends, given its result, the APK file, the cancel flag, the error and the
 * progress dialog. It clears UpdateManager.downloading. It then either shows an updating progress
 * and hands the APK to UpdateManager.installApk, or dismisses the dialog and posts a failure
 * message.
 */
package app.auth;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** Finishes an update download: installs the APK on success, otherwise reports the failure unless cancelled. */
public final class UpdateInstallTask implements Runnable {
    public final android.app.Activity activity;
    public final Ref.BooleanRef downloadResult;
    public final java.io.File apk;
    public final AtomicBoolean cancelled;
    public final Ref.ObjectRef downloadError;
    public final android.app.ProgressDialog dialog;

    public UpdateInstallTask(android.app.Activity activity, Ref.BooleanRef ok, java.io.File apk, AtomicBoolean cancelled, Ref.ObjectRef err, android.app.ProgressDialog dialog) {
        this.activity = activity;
        this.downloadResult = ok;
        this.apk = apk;
        this.cancelled = cancelled;
        this.downloadError = err;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        android.app.Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Ref.BooleanRef downloadResult = this.downloadResult;
        Intrinsics.checkNotNullParameter(downloadResult, "$ok");
        java.io.File apk = this.apk;
        Intrinsics.checkNotNullParameter(apk, "$apk");
        AtomicBoolean cancelled = this.cancelled;
        Intrinsics.checkNotNullParameter(cancelled, "$cancelled");
        Ref.ObjectRef downloadError = this.downloadError;
        Intrinsics.checkNotNullParameter(downloadError, "$err");
        android.app.Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$pd");
        // Cleared first on every path, so a new download can start whatever the outcome.
        UpdateManager.downloading.set(false);
        // Success needs a live activity and downloadResult.element true; anything else takes the failure
        // path.
        if (!activity.isFinishing() && downloadResult.element) {
            // The new progress is shown before the download dialog is dismissed.
            UpdateManager.showProgress(activity, "正在更新…");
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
            }
            android.util.Log.d("LTVUPD", "download ok file=" + apk.getAbsolutePath() + " size=" + apk.length());
            UpdateManager.installApk(activity, apk);
            return;
        }
        try {
            dialog.dismiss();
        } catch (Throwable ignored) {
        }
        // After dismissal, a finishing activity or a set cancelled flag ends the task silently.
        // Otherwise an ActivityMessageTask in mode 1 is posted, with the error's k appended to the failure
        // text.
        if (activity.isFinishing()) {
            return;
        }
        android.util.Log.d("LTVUPD", "download ok=" + downloadResult.element + " file=" + apk.getAbsolutePath());
        if (cancelled.get()) {
            return;
        }
        UpdateManager.mainHandler.post(new ActivityMessageTask(activity, "下载失败：" + downloadError.element, 1));
    }
}
