/* Stand-in for ExoPlayer's Log under TaskDispatcher's name: d = e (error with throwable). */
package app.util;

import android.util.Log;

public final class Logger extends n0.o_2 {
    public static void d(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
