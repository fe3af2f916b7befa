/*
 * Posted by UpdateManager.dismissProgress: closes the install overlay kept in
 * UpdateManager.progressDialog, if any, and forgets it. Runs on the main thread.
 */
package app.auth;

import android.app.ProgressDialog;

/** Main-thread thunk: dismisses and clears {@code UpdateManager.progressDialog}. */
public final class ProgressDismissTask implements Runnable {
    @Override
    public final void run() {
        ProgressDialog dialog = UpdateManager.progressDialog;
        UpdateManager.progressDialog = null;
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (Throwable ignored) {
        }
    }
}
