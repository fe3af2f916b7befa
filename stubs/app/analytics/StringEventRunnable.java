/* Stand-in for ExoPlayer's analytics-event lambda carrying a decoder name: kind 0 audio decoder released,
 * 1 video decoder released. */
package app.analytics;

import s0.b_2;

public final class StringEventRunnable implements n0.n_2.Event {
    public final b_2 eventTime;
    public final String value;
    public final int kind;

    public StringEventRunnable(b_2 eventTime, String value, int kind) {
        this.eventTime = eventTime;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
        AnalyticsCollector.Listener l = (AnalyticsCollector.Listener) listener;
        if (kind == 0) l.onAudioDecoderReleased(eventTime, value);
        else if (kind == 1) l.onVideoDecoderReleased(eventTime, value);
    }
}
