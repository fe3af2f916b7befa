/*
 * The end of UpdateManager.checkUpdate, run on the main thread (through DelayedPost) with the
 * manifest found, or null. Kind 2 marks the check finished, closes the "checking" progress kept in
 * the holder, then: a newer version → the update prompt (silent checks only while no prompt is up
 * and no hold is set; a held-back version is fetched in the background by UpdateCheckTask mode 0);
 * otherwise, for a manual check, "already latest" or "check failed".
 */
package app.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import com.belnerel.movie.R;

import kotlin.jvm.internal.Ref;

public final class UpdateResultTask implements Runnable {
    public final AtomicBoolean finished;
    public final Ref.ObjectRef progress;
    public final Activity activity;
    public final Context context;
    public final UpdateInfo2 info;
    public final boolean silent;
    public final int kind;

    public UpdateResultTask(AtomicBoolean finished, Ref.ObjectRef progress, Activity activity, Context context,
                            UpdateInfo2 info, boolean silent, int kind) {
        this.finished = finished;
        this.progress = progress;
        this.activity = activity;
        this.context = context;
        this.info = info;
        this.silent = silent;
        this.kind = kind;
    }

    @Override
    public final void run() {
        finished.set(true);
        Object pd = progress.element;
        if (pd instanceof Dialog) {
            try {
                ((Dialog) pd).dismiss();
            } catch (Throwable ignored) {
            }
        }
        if (activity.isFinishing()) return;
        if (info == null) {
            if (!silent) Toast.makeText(activity, "检查更新失败，请检查网络后重试", Toast.LENGTH_LONG).show();
            return;
        }
        if (info.code <= UpdateManager.getVersionCode(context)) {
            if (!silent) {
                Toast.makeText(activity, "已是最新版本 " + UpdateManager.getVersionName(context), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (silent) {
            if (UpdateManager.promptShown) return;
            if (UpdateManager.holdRemainingMs(context) > 0L) {
                Log.d("LTVUPD", "silent: held back, background download of " + info.name);
                new Thread(new UpdateCheckTask(context, activity, 0)).start();
                return;
            }
        }
        String note = info.note.trim().isEmpty() ? "发现新版本，是否更新？" : info.note;
        new AlertDialog.Builder(activity, R.style.Theme_LtvMovie_Dialog)
                .setTitle("发现新版本 " + info.name)
                .setMessage(note)
                .setPositiveButton("应用内下载", new DownloadClickListener(context, activity, info, 0))
                .setNeutralButton("浏览器下载", new DownloadClickListener(context, activity, info, 1))
                .setNegativeButton("7天内不再提示", new DialogClickListener(context, 1))
                .setOnCancelListener(new UpdateCancelListener(context))
                .setOnDismissListener(new DismissListener())
                .show();
        UpdateManager.promptShown = true;
    }
}
