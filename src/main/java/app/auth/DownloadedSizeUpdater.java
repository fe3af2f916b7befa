/*
 * Shows only the downloaded amount with an indeterminate bar, so no total or percentage is needed.
 * Failures from the dialog are swallowed.
 */
package app.auth;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/** Worker thunk: indeterminate dialog, message "已下载 %.1f MB". */
public final class DownloadedSizeUpdater implements Runnable {
    public final android.app.ProgressDialog dialog;
    public final double sizeMb;

    public DownloadedSizeUpdater(android.app.ProgressDialog dialog, double sizeMb) {
        this.dialog = dialog;
        this.sizeMb = sizeMb;
    }

    @Override
    public final void run() {
        double sizeMb = this.sizeMb;
        android.app.ProgressDialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$pd");
        try {
            dialog.setIndeterminate(true);
            // Rounds to one decimal in the default locale, so 12.34 shows as 12.3 MB.
            String message = String.format("已下载 %.1f MB", Arrays.copyOf(new Object[]{Double.valueOf(sizeMb)}, 1));
            Intrinsics.checkNotNullExpressionValue(message, "format(...)");
            dialog.setMessage(message);
        } catch (Throwable ignored) {
        }
    }

}
