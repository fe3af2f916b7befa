/* Stand-in for ExoPlayer's MediaItem: b(url) = fromUri. */
package k0;

import android.net.Uri;

public final class k0_2 {
    public final Uri a;

    public k0_2(Uri uri) {
        a = uri;
    }

    public static k0_2 b(String url) {
        return new k0_2(Uri.parse(url));
    }
}
