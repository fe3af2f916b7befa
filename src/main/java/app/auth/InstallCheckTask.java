/*
 * Posted by UpdateManager.postInstallCheck a while after the installer was handed the APK. By then
 * the system installer has taken over (or failed to appear), so the non-cancellable install overlay
 * that would otherwise stay over the activity is closed.
 */
package app.auth;

import android.app.Activity;
import android.util.Log;

import java.io.File;

/** Main-thread thunk: logs the install hand-over and closes the install overlay if it is still up. */
public final class InstallCheckTask implements Runnable {
    public final long delayMs;
    public final Activity activity;
    public final File file;
    public final String via;

    public InstallCheckTask(long delayMs, Activity activity, File file, String via) {
        this.delayMs = delayMs;
        this.activity = activity;
        this.file = file;
        this.via = via;
    }

    @Override
    public final void run() {
        Log.d("LTVUPD", "install check via=" + via + " after " + delayMs + "ms file=" + file.getName()
                + " overlay=" + UpdateManager.progressShowing);
        if (UpdateManager.progressShowing) {
            UpdateManager.dismissProgress();
        }
    }
}
