/* Stand-in for ExoPlayer's HLS playlist-tracker bundle of one playlist (TaskDispatcher kind 7):
 * isInProgress = a delayed load is pending, startProgressiveLoad = load the playlist now. No HTTP here:
 * the load only records the Uri it was started for. */
package app.playlist;

import android.net.Uri;

public class UriSource {
    public boolean isInProgress;
    public Uri loadingUri;

    public void startProgressiveLoad(Uri uri) {
        loadingUri = uri;
    }
}
