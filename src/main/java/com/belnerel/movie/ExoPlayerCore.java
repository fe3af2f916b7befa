/*
 * Adapts a g0_2 player to PlayerCore. Queries read the player's state and clamp negative values,
 * while load, seekTo and setSpeed drive the player's internals directly. The constructor registers
 * one ExoPlayerListener, wrapped in m_2, under the listener set's lock. release() later finds that
 * wrapper by comparing its wrapped object with the same instance, removes it, and tears the player
 * down. The listener field is shared with ExoPlayerListener, which reads it on every callback, so
 * setListener can swap the target at any time and release() silences it first.
 */
package com.belnerel.movie;

import android.media.AudioTrack;
import android.view.Surface;

import app.check.Assertions;
import app.dispatch.TaskDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

import k0.h1_2;
import k0.j1_2;
import k0.k0_2;
import k0.l0_2;
import k0.r_2;
import k0.u0_2;

import n0.a0_2;
import n0.l_2;
import n0.m_2;
import n0.n_2;
import n0.o_2;

import r0.e1_2;
import r0.e_2;
import r0.g0_2;
import r0.j0_2;
import r0.t_2;

import r1.f1_2;
import r1.n0_2;

import s0.y_2;

// ExoPlayer-backed PlayerCore. Registers a single x0_2 forwarder that passes the
// player's callbacks on to the PlayerCore.Listener the Activity holds.
public final class ExoPlayerCore implements PlayerCore {
    /**
     * Declared as t_2, but every method casts it to g0_2; the g0_2 constructor argument is what
     * keeps those casts valid.
     */
    public final t_2 player;
    public final ExoPlayerListener exoListener;
    public PlayerCore.Listener listener;

    public ExoPlayerCore(g0_2 player) {
        this.player = player;
        // One named forwarder instance — reused for adding and later removal
        // so release() can take back the exact same instance.
        this.exoListener = new ExoPlayerListener(this);
        n_2 listeners = player.l;
        // The forwarder is added only while listeners.h is false, checked under listeners.g; if h
        // is already set, nothing is registered and no callbacks reach the listener.
        synchronized (listeners.g) {
            if (!listeners.h) {
                listeners.d.add(new m_2(exoListener));
            }
        }
    }

    // --- PlayerCore queries ---
    // These never return a negative position/duration.

    @Override
    public long getPosition() {
        long p = ((g0_2) player).l();
        // Example: a raw position of -1 reads as 0, while 0 and above pass through.
        return p < 0 ? 0 : p;
    }

    @Override
    public long getDuration() {
        long d = ((g0_2) player).p();
        // Any value of 0 or below comes back as 0.
        return d > 0 ? d : 0;
    }

    @Override
    public boolean isPlaying() {
        g0_2 impl = (g0_2) player;
        // True only when r() is 3, q() is true and Y.m is 0 after K(); any other combination
        // reports false.
        if (impl.r() == 3 && impl.q()) {
            impl.K();
            if (impl.Y.m == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBuffering() {
        return ((g0_2) player).r() == 2;
    }

    @Override
    public int getVideoWidth() {
        g0_2 impl = (g0_2) player;
        impl.K();
        // Width, height and pixel ratio are fields k, l and n of W, each read after K().
        return impl.W.k;
    }

    @Override
    public int getVideoHeight() {
        g0_2 impl = (g0_2) player;
        impl.K();
        return impl.W.l;
    }

    @Override
    public float getVideoPixelRatio() {
        g0_2 impl = (g0_2) player;
        impl.K();
        return impl.W.n;
    }

    @Override
    public float getSpeed() {
        g0_2 impl = (g0_2) player;
        impl.K();
        // Speed is field k of Y.n; setSpeed builds its replacement from this same u0_2.
        return impl.Y.n.k;
    }

    // --- PlayerCore commands ---

    @Override
    public void load(String url, long startPositionMs) {
        k0_2 media = k0_2.b(url);
        // Negative start positions clamp to 0, as seekTo does.
        long start = (startPositionMs < 0) ? 0 : startPositionMs;
        g0_2 impl = (g0_2) player;
        f1_2 items = n0_2.n(media);
        impl.K();
        ArrayList sources = impl.e(items);
        impl.K();
        // The prepared list starts at index 0 at the clamped start; C(true) is the same call
        // play() makes, so load ends in the state play() would leave.
        impl.B(sources, 0, start, false);
        impl.y();
        impl.C(true);
    }

    @Override
    public void play() {
        ((g0_2) player).C(true);
    }

    @Override
    public void pause() {
        ((g0_2) player).C(false);
    }

    @Override
    public void seekTo(long positionMs) {
        if (positionMs < 0) positionMs = 0;
        g0_2 impl = (g0_2) player;
        int windowIndex = impl.j();
        impl.K();
        Assertions.checkArgument(windowIndex >= 0);
        y_2 collector = (y_2) impl.r;
        // Flag s is set on the first pass, so the R(...) event in this block fires at most once
        // per collector.
        if (!collector.s) {
            s0.b_2 eventTime = collector.M();
            collector.s = true;
            collector.R(eventTime, -1, new s0.d_2(eventTime, 1));
        }
        h1_2 timeline = impl.Y.a;
        // The seek proceeds only when timeline.r() is true or windowIndex is below q(); otherwise
        // the call does nothing.
        if (timeline.r() || windowIndex < timeline.q()) {
            impl.C++;
            // When u() is true the position is left alone, and a j0_2 update built from Y is
            // posted through target.i instead.
            if (impl.u()) {
                o_2.g("ExoPlayerImpl", "seekTo ignored because an ad is playing");
                j0_2 update = new j0_2(impl.Y);
                update.a(1);
                g0_2 target = impl.j.k;
                target.i.c(new TaskDispatcher(target, 3, update));
            } else {
                e1_2 state = impl.Y;
                int playbackState = state.e;
                // && binds tighter, so this reads e==3 || (e==4 && !timeline.r()). Example: e=4
                // with timeline.r() true keeps state unchanged, while e=3 always uses Y.g(2).
                e1_2 seekState = playbackState == 3 || playbackState == 4 && !timeline.r()
                        ? impl.Y.g(2) : state;
                int previousIndex = impl.j();
                e1_2 newState = impl.v(seekState, timeline, impl.w(timeline, windowIndex, positionMs));
                // a0_2.L converts the millisecond position into positionUs, which goes out with
                // message 3 on impl.k.r.
                long positionUs = a0_2.L(positionMs);
                impl.k.r.a(3, new r0.l0_2(timeline, windowIndex, positionUs)).a();
                impl.H(newState, 0, 1, true, 1, impl.m(newState), previousIndex);
            }
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Only the speed changes; the other playback parameter is kept.
        g0_2 impl = (g0_2) player;
        impl.K();
        u0_2 current = impl.Y.n;
        // Example: current (1.0, x) with speed 1.5 gives (1.5, x).
        u0_2 parameters = new u0_2(speed, current.l);
        impl.K();
        // Equal parameters short-circuit, so repeating the current speed posts nothing.
        if (!impl.Y.n.equals(parameters)) {
            e1_2 newState = impl.Y.f(parameters);
            impl.C++;
            impl.k.r.a(4, parameters).a();
            impl.H(newState, 0, 1, false, 5, -9223372036854775807L, -1);
        }
    }

    @Override
    public void setListener(PlayerCore.Listener listener) {
        // Takes effect on the next forwarded callback, since ExoPlayerListener reads this field
        // each time.
        this.listener = listener;
    }

    // availableTiers/setQualityCap exist only to satisfy PlayerCore; this core
    // offers no quality tiers, so both are inert.
    @Override
    public int[] availableTiers() {
        return new int[0];
    }

    @Override
    public void setQualityCap(int tier) {}

    @Override
    public void release() {
        // Clearing the field first makes every later callback a no-op; then our
        // forwarder leaves the player's listener set and the player is released.
        listener = null;
        g0_2 impl = (g0_2) player;
        impl.K();
        n_2 listeners = impl.l;
        listeners.e();
        CopyOnWriteArraySet holders = listeners.d;
        for (m_2 holder : (CopyOnWriteArraySet<m_2>) holders) {
            // Holders are matched by equals against exoListener, so only the wrapper added in the
            // constructor is removed and other registered listeners stay.
            if (holder.a.equals(exoListener)) {
                l_2 event = listeners.c;
                holder.d = true;
                // If holder.c was set, it is cleared and one last e(...) call runs with holder.b's
                // flags before removal.
                if (holder.c) {
                    holder.c = false;
                    r_2 flags = holder.b.c();
                    event.e(holder.a, flags);
                }
                // Removing while iterating is allowed because CopyOnWriteArraySet iterates over a
                // snapshot.
                holders.remove(holder);
            }
        }
        StringBuilder builder = new StringBuilder("Release ").append(Integer.toHexString(System.identityHashCode(impl)))
                .append(" [AndroidXMedia3/1.2.1] [").append(a0_2.e).append("] [");
        HashSet registered = l0_2.a;
        String modules;
        synchronized (l0_2.class) {
            modules = l0_2.b;
        }
        o_2.f("ExoPlayerImpl", builder.append(modules).append("]").toString());
        impl.K();
        // The AudioTrack in impl.K is released and cleared only when a0_2.a is below 21.
        if (a0_2.a < 21) {
            AudioTrack track = impl.K;
            if (track != null) {
                track.release();
                impl.K = null;
            }
        }
        impl.x.b(false);
        impl.z.f(false);
        impl.A.f(false);
        e_2 focus = impl.y;
        focus.c = null;
        focus.a();
        if (!impl.k.x()) {
            impl.l.d(10, new j1_2(8));
        }
        impl.l.c();
        // removeCallbacksAndMessages(null) clears every pending callback and message on that
        // handler.
        impl.i.a.removeCallbacksAndMessages(null);
        e1.d_2 meter = impl.t;
        s0.a_2 analytics = impl.r;
        ((e1.h_2) meter).b.b(analytics);
        e1_2 state = impl.Y;
        // Each step reassigns impl.Y, so the following g(1), b(...) and field writes operate on
        // the latest state: Y.a() when o is set, then idle, then reset with p taken from r and q
        // zeroed.
        if (state.o) {
            impl.Y = state.a();
        }
        e1_2 idleState = impl.Y.g(1);
        impl.Y = idleState;
        e1_2 resetState = idleState.b(idleState.b);
        impl.Y = resetState;
        resetState.p = resetState.r;
        impl.Y.q = 0L;
        y_2 collector = (y_2) impl.r;
        n0.y_2 handler = collector.r;
        Assertions.checkNotNull(handler);
        handler.c(new androidx.activity.b_2(6, collector));
        impl.h.a();
        impl.z();
        Surface surface = impl.M;
        // The Surface is released and M nulled, so a later pass skips it.
        if (surface != null) {
            surface.release();
            impl.M = null;
        }
        String cueField = m0.c_2.m;
    }
}
