/*
 * Carries a progress percent and the downloaded and total sizes in MB to the dialog when it runs.
 * The values are captured at construction, so each update needs its own instance.
 */
package app.auth;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/** Worker thunk: {@code () -> pd.setProgress(p); pd.setMessage("%d%%   %.1f / %.1f MB")}. */
public final class DownloadProgressUpdater implements Runnable {
    public final android.app.ProgressDialog dialog;
    public final int progress;
    public final double downloadedMb;
    public final double totalMb;

    public DownloadProgressUpdater(android.app.ProgressDialog dialog, int progress, double downloadedMb, double totalMb) {
        this.dialog = dialog;
        this.progress = progress;
        this.downloadedMb = downloadedMb;
        this.totalMb = totalMb;
    }

    @Override
    public final void run() {
        int progress = this.progress;
        double downloadedMb = this.downloadedMb;
        double totalMb = this.totalMb;
        android.app.ProgressDialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$pd");
        try {
            // Turning indeterminate off first lets the bar show the value, for example after
            // DownloadedSizeUpdater has switched it on.
            dialog.setIndeterminate(false);
            dialog.setProgress(progress);
            // Uses the default locale, so the decimal mark may vary; progress 42 with 3.24 and
            // 10.0 yields "42%   3.2 / 10.0 MB".
            String message = String.format("%d%%   %.1f / %.1f MB", Arrays.copyOf(new Object[]{Integer.valueOf(progress), Double.valueOf(downloadedMb), Double.valueOf(totalMb)}, 3));
            Intrinsics.checkNotNullExpressionValue(message, "format(...)");
            dialog.setMessage(message);
        } catch (Throwable ignored) {
        }
    }

}
