/* Stand-in for ExoPlayer's DefaultBandwidthMeter: b its event dispatcher (b = removeListener). No
 * transfer is measured here. */
package e1;

import java.util.concurrent.CopyOnWriteArrayList;

public final class h_2 implements d_2 {
    /** BandwidthMeter.EventListener.EventDispatcher. */
    public static final class Dispatcher {
        public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

        public void b(Object listener) {
            listeners.remove(listener);
        }
    }

    public final Dispatcher b = new Dispatcher();
}
