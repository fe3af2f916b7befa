/* Stand-in for ExoPlayer's Log: f = i (info), g = w (warning); app.util.Logger extends it. */
package n0;

import android.util.Log;

public class o_2 {
    public static void f(String tag, String message) {
        Log.i(tag, message);
    }

    public static void g(String tag, String message) {
        Log.w(tag, message);
    }
}
