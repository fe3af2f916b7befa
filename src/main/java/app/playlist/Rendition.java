/*
 * Holds a rendition's URI, t_2 format and group id; MasterPlaylist adds its non-null URIs to
 * variantUrls.
 */
package app.playlist;

import android.net.Uri;

import k0.t_2;

public final class Rendition {

    public final Uri url;
    public final t_2 format;
    public final String groupId;

    public Rendition(Uri url, t_2 format, String groupId) {
        this.url = url;
        this.format = format;
        this.groupId = groupId;
    }
}
