/*
 * Callbacks for a playlist change and for a load error at a given URL.
 */
package app.playlist;

import android.net.Uri;

public interface PlaylistRefreshListener {

    void onPlaylistChanged();

    boolean onPlaylistError(Uri playlistUrl, n0.s_2 loadErrorInfo, boolean forceRetry);
}
