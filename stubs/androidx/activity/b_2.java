/* Stand-in for ExoPlayer's Runnable lambda by kind; kind 6: the analytics collector's release on its own
 * handler (player-released event, then its listeners let go). */
package androidx.activity;

public final class b_2 implements Runnable {
    public final int kind;
    public final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 6) {
            s0.y_2 collector = (s0.y_2) target;
            s0.b_2 eventTime = collector.M();
            collector.R(eventTime, 1028, new s0.d_2(eventTime, 2));
            collector.listeners.c();
        }
    }
}
