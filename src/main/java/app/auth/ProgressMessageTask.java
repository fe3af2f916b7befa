/*
 * Posted as a Runnable, so the dialog change happens on whatever thread it is posted to. Mode 0
 * sets only the message and leaves the indeterminate state alone; other modes switch to
 * indeterminate first.
 */
package app.auth;

import kotlin.jvm.internal.Intrinsics;

/** Worker thunk: updates the message of a progress dialog ("云端下载中…", or indeterminate "下载中…"). */
public final class ProgressMessageTask implements Runnable {
    public final int mode;
    public final android.app.ProgressDialog dialog;

    public ProgressMessageTask(android.app.ProgressDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        android.app.ProgressDialog dialog = this.dialog;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(dialog, "$pd");
                try {
                    dialog.setMessage("云端下载中…");
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(dialog, "$pd");
                try {
                    dialog.setIndeterminate(true);
                    dialog.setMessage("下载中…");
                    return;
                } catch (Throwable ignored) {
                    return;
                }
        }
    }

}
