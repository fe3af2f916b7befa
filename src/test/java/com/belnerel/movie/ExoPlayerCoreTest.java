/*
 * Tests ExoPlayerCore over a g0_2 engine. Rec records every listener callback as a string, so each
 * test can compare the exact order of events. Commands from the core reach the playback thread
 * first, and the listener updates come back through the main looper, so settle() drains the two
 * loopers in that order. Synchronous getters are checked before settling, to show which values the
 * core reports at once.
 */
package com.belnerel.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import r0.e1_2;
import r0.g0_2;
import r0.o_2;

/** The Exo core over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerCoreTest {
    /**
     * Public and static so that TaskDispatcherTest can reuse it. Each callback appends one line,
     * so the events list keeps the call order.
     */
    public static final class Rec implements PlayerCore.Listener {
        public final List<String> events = new ArrayList<>();
        @Override public void onIsPlayingChanged(boolean p) { events.add("playing " + p); }
        @Override public void onPlaybackState(int s) { events.add("state " + s); }
        @Override public void onRenderedFirstFrame() { events.add("frame"); }
        @Override public void onError(int c, String d, boolean io) { events.add("error " + c + " " + d + " " + io); }
        @Override public void onVideoSizeChanged(int w, int h, float r) { events.add("size " + w + "x" + h + " " + r); }
    }

    g0_2 player;
    ExoPlayerCore core;
    Rec rec = new Rec();

    @Before public void setUp() {
        player = new g0_2(RuntimeEnvironment.getApplication());
        core = new ExoPlayerCore(player);
        core.setListener(rec);
    }

    /** The playback thread takes the commands, then the main looper applies its updates. */
    void settle() {
        shadowOf(player.k.r.a.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void loadPlaysFromTheClampedStart() {
        // The negative start is clamped to 0. Before settling, only the synchronous buffering
        // state (2) has been reported.
        core.load("http://127.0.0.1:9/clip.mp4", -5000);
        assertEquals(List.of("state 2"), rec.events);
        settle();
        assertEquals(List.of("state 2", "state 3", "playing true"), rec.events);
        assertTrue(core.isPlaying());
        assertEquals(0, core.getPosition());
        // Duration is expected to be 0 in this setup.
        assertEquals(0, core.getDuration());
        core.setSpeed(1.5f);
        // Setting the same speed twice is expected to leave C at 1 before settling.
        core.setSpeed(1.5f);
        assertEquals(1, player.C);
        settle();
        assertEquals(1.5f, core.getSpeed(), 0f);
    }

    @Test public void seekMovesOutsideAnAdAndOnlyReconcilesDuringOne() {
        core.load("http://127.0.0.1:9/clip.mp4", 0);
        settle();
        rec.events.clear();
        core.seekTo(4000);
        // The target position is reported at once, before the playback thread has handled the
        // seek.
        assertEquals(4000, core.getPosition());
        settle();
        assertEquals(List.of("state 2", "playing false", "state 3", "playing true"), rec.events);
        // Y is replaced by a copy whose b id carries 0 as its second argument. This is the "during
        // an ad" case of the test's name.
        e1_2 ad = player.Y.copy();
        ad.b = new e1_2.Id(ad.b.uid, 0);
        player.Y = ad;
        // This seek sets C to 1, settling brings it back to 0, and the reported position stays at
        // the earlier 4000.
        core.seekTo(9000);
        assertEquals(1, player.C);
        settle();
        assertEquals(0, player.C);
        assertEquals(4000, core.getPosition());
    }

    @Test public void releaseTakesOnlyItsOwnListener() throws Exception {
        Rec otherRec = new Rec();
        new ExoPlayerCore(player).setListener(otherRec);
        CountDownLatch gate = new CountDownLatch(1);
        // Blocks the playback thread on a latch, so the release cannot finish in time.
        player.k.r.c(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        core.release(); // the playback thread is held up, so the release times out and says so
        gate.countDown();
        // rec was detached by the release, so it records nothing. otherRec belongs to a second
        // core on the same player and receives the 1003 timeout error with fromIo true.
        assertEquals(List.of(), rec.events);
        assertEquals(List.of("error 1003 ERROR_CODE_TIMEOUT true"), otherRec.events);
        assertTrue(ShadowLog.getLogsForTag("LtvPlayer").get(0).msg
                .endsWith("cause=TimeoutException:Player release timed out."));
        assertEquals(1, player.Y.e);
        new ExoPlayerCore(player);
        // A new core built on the released player is expected to leave l.d empty.
        assertTrue(player.l.d.isEmpty());
    }

    @Test public void errorCauseIsLoggedAtMostFourStepsDown() {
        Throwable cause = new RuntimeException("c6");
        // The loop wraps from c5 down to c1, giving c1 → c2 → … → c6. Four getCause steps from c1
        // reach c5, which is the cause expected in the log, even though c6 lies one step further
        // down.
        for (int n = 5; n >= 1; n--) cause = new RuntimeException("c" + n, cause);
        // Code 2001 reaches rec together with its constant name and fromIo true.
        core.exoListener.A(new o_2("boom", cause, 2001));
        assertTrue(ShadowLog.getLogsForTag("LtvPlayer").get(0).msg.endsWith("cause=RuntimeException:c5"));
        assertEquals(List.of("error 2001 ERROR_CODE_IO_NETWORK_CONNECTION_FAILED true"), rec.events);
    }
}
