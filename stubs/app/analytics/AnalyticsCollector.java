/* Stand-in for ExoPlayer's DefaultAnalyticsCollector as TaskDispatcher names it (kinds 5, 11, 13):
 * recordReadException = event time of the reading period, sendEvent = tell the analytics listeners.
 * s0.y_2 extends it. */
package app.analytics;

import android.os.SystemClock;

import n0.n_2;
import s0.b_2;

public class AnalyticsCollector {
    /** AnalyticsListener: the events this stand-in sends. */
    public interface Listener {
        default void onSeekStarted(b_2 eventTime) { }
        default void onPlayerReleased(b_2 eventTime) { }
        default void onAudioDecoderReleased(b_2 eventTime, String decoderName) { }
        default void onVideoDecoderReleased(b_2 eventTime, String decoderName) { }
        default void onVideoCodecError(b_2 eventTime, Exception error) { }
    }

    public final n_2 listeners = new n_2((listener, flags) -> { });

    public b_2 recordReadException() {
        return new b_2(SystemClock.elapsedRealtime());
    }

    public void sendEvent(b_2 eventTime, int eventFlag, n_2.Event event) {
        listeners.d(eventFlag, event);
    }
}
