/* Stand-in for ExoPlayer's ProgressiveMediaPeriod as TaskDispatcher kind 8 names it: cachedShapeState the
 * seek map, lastPeriodUid the ICY headers, operationType the duration (us), isPreloadingEnabled = length
 * known, isPlaying = live, retryCount the data type, telemetrySink = the source's listener,
 * finishPrepare = maybeFinishPrepare. */
package app.source;

import androidx.media3.extractor.SeekMap;

public class ProgressiveMediaPeriod {
    /** onSourceInfoRefreshed. */
    public interface Listener {
        void onSuccess(long durationUs, boolean isSeekable, boolean isLive);
    }

    public final Listener telemetrySink;
    public SeekMap cachedShapeState;
    public Object lastPeriodUid;
    public long operationType = -9223372036854775807L;
    public boolean isPreloadingEnabled;
    public boolean isPlaying;
    public int retryCount;
    public boolean isPrepared;

    public ProgressiveMediaPeriod(Listener listener) {
        telemetrySink = listener;
    }

    public void finishPrepare() {
        if (cachedShapeState != null) isPrepared = true;
    }
}
