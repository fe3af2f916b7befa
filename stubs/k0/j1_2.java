/* Stand-in for ExoPlayer's listener-event lambda by kind; kind 8: the player did not release in time,
 * reported to the listener as a timeout error (code 1003). */
package k0;

import java.util.concurrent.TimeoutException;

public final class j1_2 implements n0.n_2.Event {
    public final int kind;

    public j1_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
        if (kind == 8) {
            ((x0_2) listener).A(new r0.o_2("Unexpected runtime error",
                    new TimeoutException("Player release timed out."), 1003));
        }
    }
}
