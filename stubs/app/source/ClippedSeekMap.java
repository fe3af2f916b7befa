/* Stand-in for ExoPlayer's ForwardingSeekMap in ProgressiveMediaPeriod: the wrapped map with the period's
 * duration (operationType). */
package app.source;

import androidx.media3.extractor.SeekMap;

public final class ClippedSeekMap implements SeekMap {
    private final ProgressiveMediaPeriod period;
    private final SeekMap wrapped;

    public ClippedSeekMap(ProgressiveMediaPeriod period, SeekMap wrapped) {
        this.period = period;
        this.wrapped = wrapped;
    }

    @Override public long getDurationUs() {
        return period.operationType;
    }

    @Override public boolean isSeekable() {
        return wrapped.isSeekable();
    }
}
