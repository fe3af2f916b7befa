/*
 * Posted by TaskFunction kind 1 while the cloud page downloads the update: mode 2 puts the percent
 * on the download's progress dialog. Failures from the dialog are swallowed.
 */
package app.auth;

import android.app.ProgressDialog;

/** Main-thread thunk: mode 2 → determinate bar at the given percent. */
public final class ProgressUpdateTask implements Runnable {
    public final int percent;
    public final int mode;
    public final ProgressDialog dialog;

    public ProgressUpdateTask(int percent, int mode, ProgressDialog dialog) {
        this.percent = percent;
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (mode != 2) return;
        try {
            dialog.setIndeterminate(false);
            dialog.setProgress(percent);
            dialog.setMessage("云端下载中… " + percent + "%");
        } catch (Throwable ignored) {
        }
    }
}
