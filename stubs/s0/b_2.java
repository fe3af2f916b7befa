/* Stand-in for ExoPlayer's AnalyticsListener.EventTime: when (elapsed realtime ms) an event happened. */
package s0;

public final class b_2 {
    public final long realtimeMs;

    public b_2(long realtimeMs) {
        this.realtimeMs = realtimeMs;
    }
}
