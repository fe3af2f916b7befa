/*
 * One variant stream of a master playlist: its URL, which MasterPlaylist merges into variantUrls.
 */
package app.playlist;

import android.net.Uri;

public final class Variant {

    public final Uri url;

    public Variant(Uri url) {
        this.url = url;
    }
}
