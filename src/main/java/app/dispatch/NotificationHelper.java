/*
 * The notification channel and builder for "update installed, tap to reopen", used by
 * TaskDispatcher kind 17 when the app cannot be relaunched directly (API 26+ only).
 */
package app.dispatch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
    public static final String CHANNEL_ID = "ltv_update";
    private static NotificationChannel channel;

    /** Creates the channel object once. */
    public static synchronized void prepare() {
        if (channel == null) {
            channel = new NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    public static synchronized NotificationChannel updateChannel() {
        prepare();
        return channel;
    }

    public static Notification.Builder builder(Context ctx) {
        return new Notification.Builder(ctx, CHANNEL_ID);
    }
}
