/* Stand-in for ExoPlayer's analytics-event lambda by kind: 1 seek started, 2 player released. */
package s0;

import app.analytics.AnalyticsCollector;

public final class d_2 implements n0.n_2.Event {
    public final b_2 eventTime;
    public final int kind;

    public d_2(b_2 eventTime, int kind) {
        this.eventTime = eventTime;
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
        AnalyticsCollector.Listener l = (AnalyticsCollector.Listener) listener;
        // Kinds other than 1 or 2 call nothing, whereas each real ExoPlayer event lambda calls its
        // callback.
        if (kind == 1) l.onSeekStarted(eventTime);
        else if (kind == 2) l.onPlayerReleased(eventTime);
    }
}
