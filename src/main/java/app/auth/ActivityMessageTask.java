/*
 * Posted to the main thread by UpdateManager and UpdateInstallTask. Mode 0 shows (or updates) the
 * install overlay through UpdateManager.showProgress; mode 1 shows the text to the user as a toast.
 */
package app.auth;

import android.app.Activity;
import android.widget.Toast;

/** Main-thread thunk: mode 0 showProgress(activity, text), mode 1 a long toast with the text. */
public final class ActivityMessageTask implements Runnable {
    public final Activity activity;
    public final String text;
    public final int mode;

    public ActivityMessageTask(Activity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            UpdateManager.showProgress(activity, text);
            return;
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
