/* Stand-in for ExoPlayer's DefaultAnalyticsCollector under its short name: s seeking, r its handler,
 * M = event time of the current period, R = sendEvent. */
package s0;

import app.analytics.AnalyticsCollector;

public final class y_2 extends AnalyticsCollector implements a_2 {
    public boolean s;
    public n0.y_2 r;

    public b_2 M() {
        return recordReadException();
    }

    public void R(b_2 eventTime, int eventFlag, n0.n_2.Event event) {
        sendEvent(eventTime, eventFlag, event);
    }
}
