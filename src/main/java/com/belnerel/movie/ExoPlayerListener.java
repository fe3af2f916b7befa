/*
 * Relays five kinds of player events to whatever PlayerCore.Listener the owning ExoPlayerCore
 * holds at that moment: playback state, the playing flag, video size, the first rendered frame and
 * errors. All other x0_2 callbacks are ignored. Each relay reads core.listener again on every call
 * and skips the call when it is null, so events that arrive after ExoPlayerCore.release() clears
 * that field are dropped. Before an error is forwarded, it is logged along with a short walk down
 * its cause chain.
 */
package com.belnerel.movie;

import android.util.Log;

import java.util.List;

import k0.k0_2;
import k0.n0_2;
import k0.o1_2;
import k0.p0_2;
import k0.q1_2;
import k0.t1_2;
import k0.u0_2;
import k0.w0_2;
import k0.x0_2;
import k0.y0_2;

import r0.o_2;

// Forwards the player callbacks the movie screen needs to the core's
// PlayerCore.Listener. Kept as a named class so ExoPlayerCore.release() can remove
// exactly this instance from the player's listener set.
public final class ExoPlayerListener implements x0_2 {
    /**
     * Shared with ExoPlayerCore; only its listener field is read here, never its player.
     */
    public final ExoPlayerCore core;

    public ExoPlayerListener(ExoPlayerCore core) {
        this.core = core;
    }

    /**
     * The state int passes through unchanged, with no mapping between backend and listener values.
     */
    @Override public void c(int state) {
        if (core.listener != null) core.listener.onPlaybackState(state);
    }
    @Override public void onIsPlayingChanged(boolean isPlaying) {
        if (core.listener != null) core.listener.onIsPlayingChanged(isPlaying);
    }
    @Override public void I(t1_2 videoSize) {
        if (core.listener != null) {
            // Fields k, l and n of t_2 go out in the order of onVideoSizeChanged's parameters:
            // width, height, pixel ratio.
            core.listener.onVideoSizeChanged(videoSize.k, videoSize.l, videoSize.n);
        }
    }
    @Override public void onRenderedFirstFrame() {
        if (core.listener != null) core.listener.onRenderedFirstFrame();
    }

    @Override public void A(o_2 error) {
        String exoName = error.b();
        String exoCause = null;
        String causeMsg = null;
        // Walk toward the root cause: at most four steps, stopping at a cause that
        // points back to itself.
        Throwable chain = error.getCause();
        // Example: for error → A → B, where B has no cause, chain starts at A, moves once to B and
        // stops, so exoCause is B's simple name. A chain more than five throwables deep stops four
        // steps below the direct cause, not at the root.
        for (int i = 0; i < 4 && chain != null && chain.getCause() != null
                && chain.getCause() != chain; i++) chain = chain.getCause();
        if (chain != null) {
            exoCause = chain.getClass().getSimpleName();
            causeMsg = chain.getMessage();
        }
        // Logged under tag LtvPlayer even when no listener is set.
        Log.w("LtvPlayer", "exo error " + exoName + " code=" + error.k
                + " cause=" + exoCause + ":" + causeMsg);
        if (core.listener != null) {
            // Field k becomes the error code and the same b() string used in the log becomes the
            // message; this backend always passes true as the third argument.
            core.listener.onError(error.k, error.b(), true);
        }
    }

    // Unused by the movie player but required to satisfy x0_2.
    @Override public void B(List list) {}
    @Override public void D(w0_2 value) {}
    @Override public void G(int value, boolean flag) {}
    @Override public void H(int value, boolean flag) {}
    @Override public void J(q1_2 value) {}
    @Override public void a(int value) {}
    @Override public void b(o_2 error) {}
    @Override public void d(int value) {}
    @Override public void h() {}
    @Override public void j(o1_2 value) {}
    @Override public void k() {}
    @Override public void l(p0_2 value) {}
    @Override public void m(n0_2 value) {}
    @Override public void n(int value, y0_2 first, y0_2 second) {}
    @Override public void o(k0_2 item, int value) {}
    @Override public void p(int first, int second) {}
    @Override public void q(m0.c_2 value) {}
    @Override public void r() {}
    @Override public void t(u0_2 parameters) {}
    @Override public void u(boolean flag) {}
    @Override public void x(k0.o_2 value) {}
    @Override public void z(boolean flag) {}
}
