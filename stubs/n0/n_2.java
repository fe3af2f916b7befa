/* Stand-in for ExoPlayer's ListenerSet: d the holders, g the lock guarding h (released), c the
 * iteration-finished event. d(flag, event) = sendEvent, run at once on the calling thread; c() = release. */
package n0;

import java.util.concurrent.CopyOnWriteArraySet;

public final class n_2 {
    /** ListenerSet.Event: one callback on one listener. */
    public interface Event {
        void invoke(Object listener);
    }

    public final l_2 c;
    public final CopyOnWriteArraySet<m_2> d = new CopyOnWriteArraySet<>();
    public final Object g = new Object();
    public boolean h;

    public n_2(l_2 iterationFinished) {
        c = iterationFinished;
    }

    public void d(int flag, Event event) {
        for (m_2 holder : d) holder.invoke(flag, event);
        for (m_2 holder : d) holder.finish(c);
    }

    /** The name TaskDispatcher kind 12 uses for d. */
    public void sendEvent(int flag, Event event) {
        d(flag, event);
    }

    public void c() {
        e();
        synchronized (g) {
            h = true;
        }
        for (m_2 holder : d) holder.release(c);
        d.clear();
    }

    /** verifyCurrentThread: this stand-in makes no thread check. */
    public void e() {
    }
}
