/* Stand-in for ExoPlayer's Player.Listener: the callbacks ExoPlayerListener and PlayerEventForwarder implement.
 * c: playback state, I: video size, A: player error, t: playback parameters. */
package k0;

import java.util.List;

public interface x0_2 {
    void A(r0.o_2 error);
    void B(List cues);
    void D(w0_2 commands);
    void G(int reason, boolean flag);
    void H(int reason, boolean flag);
    void I(t1_2 videoSize);
    void J(q1_2 tracks);
    void a(int value);
    void b(r0.o_2 error);
    void c(int state);
    void d(int value);
    void h();
    void j(o1_2 value);
    void k();
    void l(p0_2 metadata);
    void m(n0_2 value);
    void n(int reason, y0_2 oldPosition, y0_2 newPosition);
    void o(k0_2 item, int reason);
    void onIsPlayingChanged(boolean isPlaying);
    void onRenderedFirstFrame();
    void p(int width, int height);
    void q(m0.c_2 cues);
    void r();
    void t(u0_2 parameters);
    void u(boolean flag);
    void x(o_2 deviceInfo);
    void z(boolean flag);
}
