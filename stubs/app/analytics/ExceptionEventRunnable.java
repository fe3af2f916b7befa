/* Stand-in for ExoPlayer's analytics-event lambda carrying an exception: kind 1 video codec error. */
package app.analytics;

import s0.b_2;

public final class ExceptionEventRunnable implements n0.n_2.Event {
    public final b_2 eventTime;
    public final Exception error;
    public final int kind;

    public ExceptionEventRunnable(b_2 eventTime, Exception error, int kind) {
        this.eventTime = eventTime;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
        if (kind == 1) ((AnalyticsCollector.Listener) listener).onVideoCodecError(eventTime, error);
    }
}
