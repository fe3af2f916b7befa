/* Stand-in for ExoPlayer's player-listener event lambda by kind, with its value: 0 playback state,
 * 1 is-playing, 2 playback parameters, 9 video size. */
package app.event;

import k0.t1_2;
import k0.u0_2;
import k0.x0_2;

public final class ListenerEvent implements n0.n_2.Event {
    public final int kind;
    public final Object value;

    public ListenerEvent(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void invoke(Object listener) {
        x0_2 l = (x0_2) listener;
        switch (kind) {
            case 0: l.c((Integer) value); break;
            case 1: l.onIsPlayingChanged((Boolean) value); break;
            case 2: l.t((u0_2) value); break;
            case 9: l.I((t1_2) value); break;
            default: break;
        }
    }
}
