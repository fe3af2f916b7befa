/*
 * Checks that TaskDispatcher, run synchronously through run(), applies each numbered kind of work
 * to the target it is given. Kind 12 carries video metadata to an ExoPlayerCore listener, kind 3
 * applies j0_2 updates to the player, kind 8 hands a SeekMap to a ProgressiveMediaPeriod, kind 4
 * delivers PlayerMessages, and kind 6 acquires a DRM session. The kind 0 test drives TaskQueue
 * directly with a recording executor. Each test builds its targets, runs one or more dispatchers,
 * and then asserts only on public fields and recorded lists.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.media3.extractor.SeekMap;

import app.drm.DrmSessionAcquirer;
import app.drm.DrmSessionManager;
import app.media.Format;
import app.media.PlayerMetadata;
import app.player.ListenerHolder;
import app.player.PlaybackException;
import app.player.PlayerMessage;
import app.source.ClippedSeekMap;
import app.source.ProgressiveMediaPeriod;
import app.video.ErrorReporter;

import com.belnerel.movie.ExoPlayerCore;
import com.belnerel.movie.ExoPlayerCoreTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import r0.g0_2;
import r0.j0_2;

/** TaskDispatcher's engine kinds over the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
    /**
     * Rebuilt before every test, so the C, Y and hasPendingPosition values one test sets never
     * reach another.
     */
    g0_2 player;

    @Before public void setUp() {
        player = new g0_2(RuntimeEnvironment.getApplication());
    }

    @Test public void videoSizeReachesTheCoreListener() {
        ExoPlayerCore core = new ExoPlayerCore(player);
        ExoPlayerCoreTest.Rec rec = new ExoPlayerCoreTest.Rec();
        core.setListener(rec);
        // Kind 12 takes a 1280x720 PlayerMetadata at ratio 1.0. The ErrorReporter wraps a
        // ListenerHolder over the same player that core was built on, and the assertions expect
        // exactly one size event at rec plus the width that core reports.
        new TaskDispatcher(new ErrorReporter(new ListenerHolder(player)), 12, new PlayerMetadata(1280, 720, 1f)).run();
        assertEquals(List.of("size 1280x720 1.0"), rec.events);
        assertEquals(1280, core.getVideoWidth());
    }

    @Test public void kind3AppliesOnlyOnceNothingIsPending() {
        // C starts at 3, and the first j0_2 calls a(2), so the run is expected to leave C at 1
        // with a pending position update of 1 µs and Y.e equal to 1.
        player.C = 3;
        j0_2 first = new j0_2(player.Y.g(3));
        first.a(2);
        first.positionUpdated = true;
        first.positionUs = 1;
        new TaskDispatcher(player, 3, first).run();
        assertEquals(1, player.C);
        assertTrue(player.hasPendingPosition);
        assertEquals(1, player.Y.e);
        // The second update is built over first.info, the object that Y is later expected to be.
        // Its a(1) takes C from 1 to 0, and only then are Y replaced and the pending flag cleared.
        j0_2 last = new j0_2(first.info);
        last.a(1);
        new TaskDispatcher(player, 3, last).run();
        assertEquals(0, player.C);
        assertSame(first.info, player.Y);
        assertFalse(player.hasPendingPosition);
    }

    @Test public void kind8KeepsAKnownDurationAndClipsAnUnknownOne() {
        List<String> seen = new ArrayList<>();
        ProgressiveMediaPeriod period = new ProgressiveMediaPeriod((d, s, live) -> seen.add(d + " " + live));
        // A SeekMap with a known 5 s duration is kept as the same object, not wrapped.
        SeekMap known = new SeekMap.Unseekable(5_000_000);
        new TaskDispatcher(period, 8, known).run();
        assertSame(known, period.cachedShapeState);
        assertEquals(1, period.retryCount);
        assertTrue(period.isPrepared);
        // An unset duration does not replace the earlier 5 s. The listener sees 5000000 again, now
        // with the live flag true, and the period's map becomes a ClippedSeekMap.
        new TaskDispatcher(period, 8, new SeekMap.Unseekable(-9223372036854775807L)).run();
        assertTrue(period.cachedShapeState instanceof ClippedSeekMap);
        assertEquals(7, period.retryCount);
        assertEquals(List.of("5000000 false", "5000000 true"), seen);
    }

    @Test public void kind0HandsOverWhenATaskThrows() {
        List<Runnable> posted = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        // The executor only collects runnables, so the test decides when each posted step runs.
        TaskQueue queue = new TaskQueue(posted::add);
        queue.execute(() -> { throw new IllegalStateException(); });
        queue.execute(() -> ran.add("second"));
        // While the first task is still queued, the second execute posts nothing more, so exactly
        // one runnable is waiting.
        assertEquals(1, posted.size());
        assertThrows(IllegalStateException.class, () -> posted.get(0).run());
        // Index 1 exists only because the throwing run posted a follow-up before its exception
        // escaped. Running that follow-up carries out the queued second task.
        posted.get(1).run();
        assertEquals(List.of("second"), ran);
    }

    @Test public void kind4SkipsACancelledMessageAndMarksAThrowingOneProcessed() {
        PlayerMessage cancelled = new PlayerMessage((type, payload) -> {}, 1, "x");
        cancelled.isCanceled = true;
        // A cancelled message is skipped, so its target is never called and isDelivered stays
        // false.
        new TaskDispatcher(player.k, 4, cancelled).run();
        assertFalse(cancelled.isDelivered);
        PlayerMessage message = new PlayerMessage((type, payload) -> { throw new PlaybackException("bad", null); }, 1, "x");
        // The target's PlaybackException comes out as the cause of a RuntimeException, and the
        // message is still marked processed.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new TaskDispatcher(player.k, 4, message).run());
        assertTrue(e.getCause() instanceof PlaybackException);
        assertTrue(message.isProcessed);
    }

    @Test public void kind6AcquiresOnlyForAnActiveManager() {
        DrmSessionManager manager = new DrmSessionManager();
        manager.playbackLooper = Looper.getMainLooper();
        DrmSessionAcquirer ref = new DrmSessionAcquirer(manager, null);
        // With activeCount at 0, the acquirer keeps a null manager and is not added to the
        // manager's listeners.
        new TaskDispatcher(ref, 6, new Format()).run();
        assertNull(ref.manager);
        assertTrue(manager.childSeekMapListeners.isEmpty());
        // Once the manager counts as active, the same dispatch sets ref.manager and registers ref
        // in childSeekMapListeners.
        manager.activeCount = 1;
        new TaskDispatcher(ref, 6, new Format()).run();
        assertNotNull(ref.manager);
        assertTrue(manager.childSeekMapListeners.contains(ref));
    }
}
