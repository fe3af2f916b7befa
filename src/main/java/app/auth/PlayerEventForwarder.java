/*
 * Adapts the player listener interface k0.x0_2 to PlayerActivity: five callbacks are forwarded,
 * each to one PlayerActivity method with values taken from its argument, and every other callback
 * has an empty body.
 */
package app.auth;

import com.belnerel.movie.PlayerActivity;

import java.util.List;

import k0.k0_2;
import k0.n0_2;
import k0.q1_2;
import k0.t1_2;

/** 把播放器事件转发给 PlayerActivity。 */
public final class PlayerEventForwarder implements k0.x0_2 {
    public final PlayerActivity activity;

    public PlayerEventForwarder(PlayerActivity a) { this.activity = a; }

    @Override public void onIsPlayingChanged(boolean playing) { activity.onCorePlaying(playing); }
    @Override public void c(int state) { activity.onCoreState(state); }
    @Override public void onRenderedFirstFrame() { activity.onCoreFirstFrame(); }
    /**
     * Passes two values taken from the error, plus a fixed true as the third argument.
     */
    @Override public void A(r0.o_2 error) { activity.onCoreError(error.k, error.b(), true); }
    @Override public void I(t1_2 size) { activity.onCoreVideoSize(size.k, size.l, size.n); }

    // 其余回调不处理
    @Override public void B(List x0) {}
    @Override public void b(r0.o_2 x0) {}
    @Override public void D(k0.w0_2 x0) {}
    @Override public void G(int x0, boolean x1) {}
    @Override public void J(q1_2 x0) {}
    @Override public void a(int x0) {}
    @Override public void d(int x0) {}
    @Override public void H(int x0, boolean x1) {}
    @Override public void h() {}
    @Override public void j(k0.o1_2 x0) {}
    @Override public void k() {}
    @Override public void l(k0.p0_2 x0) {}
    @Override public void m(n0_2 x0) {}
    @Override public void n(int x0, k0.y0_2 x1, k0.y0_2 x2) {}
    @Override public void o(k0_2 x0, int x1) {}
    @Override public void p(int x0, int x1) {}
    @Override public void q(m0.c_2 x0) {}
    @Override public void r() {}
    @Override public void t(k0.u0_2 x0) {}
    @Override public void u(boolean x0) {}
    @Override public void z(boolean x0) {}
    @Override public void x(k0.o_2 x0) {}
}
