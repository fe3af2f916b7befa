/*
 * Drives PlayerActivity from its Intent extras: url, title and start time, episode lists, and
 * alternative sources. The media is an ffmpeg-made 20 s mono MP3 and a set of HLS playlists,
 * served from a MockWebServer whose dispatcher records every request path. Core events arrive
 * through the main looper, so tests step Robolectric's clock with idle() and poll with until().
 * Tests hand over the SurfaceTexture themselves and build touch events relative to t0. Views,
 * flags and timings are then asserted from the activity's fields. After each test the activity is
 * paused, stopped and destroyed, and the server is shut down.
 */
package com.belnerel.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.auth.AltSource;
import app.auth.RateAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** PlayerActivity from its Intent on a clip made by ffmpeg and HLS playlists served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * There are four variants: 640x360, an audio-only entry with CODECS and no RESOLUTION,
     * 1280x720 given as an absolute path after a blank line, and 960x720. Two variants share
     * height 720, and the test expects v720.m3u8 for that tier.
     */
    static final String MASTER = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=64000,RESOLUTION=640x360\nv360.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=9000,CODECS=\"mp4a.40.2\"\naudio.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=128000,RESOLUTION=1280x720\n\n/hls/v720.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=99000,RESOLUTION=960x720\nother720.m3u8\n";
    /**
     * This is a single 20 s segment that points back to the clip, with an end tag. Every /hls/
     * path other than the master gets it, so each variant plays the same clip.
     */
    static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:20\n#EXTINF:20.0,\n/clip.mp3\n#EXT-X-ENDLIST\n";
    MockWebServer server = new MockWebServer();
    List<String> paths = new CopyOnWriteArrayList<>();
    ActivityController<PlayerActivity> ctl;
    PlayerActivity a;

    @Before
    public void serve() throws Exception {
        File dir = Files.createTempDirectory("clip").toFile(), clip = new File(dir, "clip.mp3");
        // Makes a 20 s, 440 Hz sine as mono at 8 kHz and 16 kbit/s. ffmpeg's output is discarded,
        // and a nonzero exit fails setup.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=20",
                "-ac", "1", "-ar", "8000", "-b:a", "16k", clip.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        byte[] bytes = Files.readAllBytes(clip.toPath());
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                String path = r.getPath();
                paths.add(path);
                // Matching by prefix serves the same bytes for query variants such as ?ep=2 and
                // ?alt.
                if (path.startsWith("/clip.mp3")) return new MockResponse().setBody(new Buffer().write(bytes));
                if (path.equals("/hls/master.m3u8")) return new MockResponse().setBody(MASTER);
                if (path.startsWith("/hls/")) return new MockResponse().setBody(MEDIA);
                // The redirect lets the episode test check that the activity ends up playing the
                // resolved /clip.mp3?ep=2.
                if (path.equals("/ep2")) return new MockResponse().setResponseCode(302).addHeader("Location", "/clip.mp3?ep=2");
                // Any other path, such as /missing and /gone in the alt-source test, gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        // ctl stays null if a test failed before opening the activity.
        if (ctl != null) ctl.pause().stop().destroy();
        server.shutdown();
    }

    String url(String path) { return "http://127.0.0.1:" + server.getPort() + path; }

    PlayerActivity open(Intent it, boolean surface) {
        // setClass makes the intent explicit for PlayerActivity. Without a surface, startup keeps
        // waiting, which the startup-timeout test relies on.
        ctl = Robolectric.buildActivity(PlayerActivity.class, it.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        a = ctl.get();
        if (surface) surface();
        return a;
    }

    /** Robolectric draws nothing, so the TextureView never reports a surface: hand one over as the platform would. */
    void surface() { a.texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240); }

    /** Opens paused: the null sound device plays unpaced, so a running clip would end at once. */
    PlayerActivity play(String path) {
        open(new Intent().putExtra("url", url(path)).putExtra("title", "T"), true);
        a.core.pause();
        // Waits for the core's start to be reported before the test acts.
        until(() -> a.started);
        return a;
    }

    /**
     * Advances Robolectric's clock by ms and runs the main-looper tasks that have come due; no
     * real time passes.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Each of up to 600 rounds adds 20 ms of looper time and 20 ms of real sleep, because core
     * events come from other threads; that is about 12 s of each at most.
     */
    static void until(BooleanSupplier c) {
        for (int i = 0; i < 600 && !c.getAsBoolean(); i++) {
            idle(20);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Base time for synthetic touches. Tests reset it before a gesture so that event times start
     * near the current clock.
     */
    long t0 = SystemClock.uptimeMillis();

    void touch(int action, float x, float y, long at) {
        // Each event shares the down time t0, and its event time is t0 + at, so `at` sets the
        // spacing that the gesture detector sees.
        MotionEvent e = MotionEvent.obtain(t0, t0 + at, action, x, y, 0);
        a.root.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void mpvCorePlaysTheIntentsClipToItsEnd() {
        // start_ms asks for playback to begin at 5 s. The test waits until mpv reports state 4.
        open(new Intent().putExtra("url", url("/clip.mp3")).putExtra("title", "Clip").putExtra("start_ms", 5000L), true);
        assertTrue(a.core instanceof MpvCore);
        assertEquals(View.VISIBLE, a.loading.getVisibility());
        until(() -> ((MpvCore) a.core).getLastState() == 4);
        assertTrue(a.started);
        // Once playback has started and ended, the loading view is gone and the play button shows
        // its play label again.
        assertEquals(View.GONE, a.loading.getVisibility());
        assertEquals("播放", a.playBtn.getText().toString());
        idle(1000);
        // The total only appears after a further second of looper time, as " / 00:20" for the 20 s
        // clip.
        assertEquals(" / 00:20", a.timeTotal.getText().toString());
        assertEquals("Clip", a.titleView.getText().toString());
    }

    @Test
    public void engineButtonMovesToExoAtTheSamePosition() {
        play("/clip.mp3");
        // This moves to 8 s before switching, so that keeping the position is measurable (within 1
        // s).
        a.core.seekTo(8000);
        until(() -> a.core.getPosition() >= 7900);
        long pos = a.core.getPosition();
        a.findViewById(R.id.engine).performClick();
        assertTrue(a.core instanceof ExoPlayerCore);
        assertEquals("Exo", a.engineBtn.getText().toString());
        assertTrue(Math.abs(a.core.getPosition() - pos) < 1000);
        until(() -> a.started); // state 3 through ExoPlayerListener and PlayerActivityListener
        // This switches back to mpv.
        a.findViewById(R.id.engine).performClick();
        MpvCore mpv = (MpvCore) a.core;
        // Calling startWithSurface with the generation before the current one is ignored, so mpv
        // stays at state 1 until surface() supplies the current one.
        PlayerActivity.startWithSurface(a, mpv, a.generation - 1, new SurfaceTexture(0));
        assertEquals(1, mpv.getLastState()); // a stale generation loads nothing
        surface();
        until(() -> a.started && a.core.getPosition() >= pos - 1000);
    }

    @Test
    public void controlsAndGesturesActOnTheCore() {
        play("/clip.mp3");
        // the core's events wait on the main looper, so without idling it stays in this state
        a.findViewById(R.id.play).performClick();
        assertTrue(a.core.isPlaying());
        assertEquals("暂停", a.playBtn.getText().toString());
        a.findViewById(R.id.play).performClick();
        assertFalse(a.core.isPlaying());
        float cx = a.root.getWidth() / 2f, cy = a.root.getHeight() / 2f;
        t0 = SystemClock.uptimeMillis();
        // Each round is a double tap (down, up, down, up within 200 ms), and the rounds are 400 ms
        // apart. The first round resumes playback and the second pauses it, each showing its own
        // HUD text.
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, cx, cy, i * 400);
            touch(MotionEvent.ACTION_UP, cx, cy, i * 400 + 50);
            touch(MotionEvent.ACTION_DOWN, cx, cy, i * 400 + 150);
            touch(MotionEvent.ACTION_UP, cx, cy, i * 400 + 200);
            assertEquals(i == 0, a.core.isPlaying());
            assertEquals(i == 0 ? "继续播放" : "已暂停", a.hud.getText().toString());
        }
        // single tap toggles the controls once the double-tap window has passed
        boolean shown = a.controlsVisible;
        t0 = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, cx, cy, 0);
        touch(MotionEvent.ACTION_UP, cx, cy, 50);
        // 400 ms lets the double-tap window lapse, so the single tap counts.
        idle(400);
        assertEquals(!shown, a.controlsVisible);
        // long press doubles the speed until the finger lifts
        t0 = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, cx, cy, 0);
        // 600 ms of holding passes the long-press delay, which doubles the speed.
        idle(600);
        assertEquals(2.0f, a.core.getSpeed(), 0.01f);
        touch(MotionEvent.ACTION_UP, cx, cy, 600);
        assertEquals(1.0f, a.core.getSpeed(), 0.01f);
        // rate list
        a.findViewById(R.id.rate).performClick();
        assertEquals(View.VISIBLE, a.list.getVisibility());
        assertTrue(a.list.getAdapter() instanceof RateAdapter);
        // The item at position 4 is expected to set 1.5x and close the list.
        a.list.performItemClick(null, 4, 4);
        assertEquals(1.5f, a.core.getSpeed(), 0.01f);
        assertEquals(View.GONE, a.list.getVisibility());
        // lock hides the controls and swallows gestures; a tap only brings back the lock button
        a.findViewById(R.id.lock).performClick();
        assertFalse(a.controlsVisible);
        // After 3.5 s the lock button has hidden itself. The next tap, at 4000 ms after t0, only
        // brings it back.
        idle(3500);
        assertEquals(View.GONE, a.lockBtn.getVisibility());
        touch(MotionEvent.ACTION_DOWN, cx, cy, 4000);
        touch(MotionEvent.ACTION_UP, cx, cy, 4050);
        assertEquals(View.VISIBLE, a.lockBtn.getVisibility());
        assertFalse(a.controlsVisible);
        a.lockBtn.performClick();
        assertTrue(a.controlsVisible);
        // dragging the seek bar to its middle seeks the (paused) core to half the duration
        float sx = a.seek.getWidth() / 2f;
        for (int act : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The down event lands near the left edge, and the move and up events land at the
            // bar's middle. dragging is true only during the move.
            MotionEvent e = MotionEvent.obtain(t0, t0 + 5000, act, act == MotionEvent.ACTION_DOWN ? 5 : sx, 5, 0);
            a.seek.dispatchTouchEvent(e);
            if (act == MotionEvent.ACTION_MOVE) assertTrue(a.dragging);
        }
        assertFalse(a.dragging);
        // The middle of the 20 s clip is 10 000 ms.
        until(() -> Math.abs(a.core.getPosition() - 10000) < 1000);
        a.findViewById(R.id.rotate).performClick();
        // Rotate asks for sensor landscape, fullscreen sets fill, and close finishes the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.fullscreen).performClick();
        assertTrue(a.fill);
        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void qualityListLoadsTheChosenVariantAtTheSamePosition() throws Exception {
        play("/hls/master.m3u8");
        // Gives the core and the playlist fetch time before waiting for the tiers.
        idle(3000);
        until(() -> a.tiers != null);
        // one tier per height, highest first, URIs resolved against the playlist; audio-only skipped
        assertArrayEquals(new int[] {720, 360}, a.tiers);
        assertEquals(url("/hls/v720.m3u8"), a.tierUrls[0]);
        assertEquals(url("/hls/v360.m3u8"), a.tierUrls[1]);
        a.core.seekTo(6000);
        until(() -> a.core.getPosition() >= 5900);
        a.findViewById(R.id.quality).performClick();
        // Three entries for the two tiers; index 2 is 360P.
        assertEquals(3, a.list.getAdapter().getCount());
        assertEquals("360P", a.list.getAdapter().getItem(2));
        // Only requests made after this point are checked for the chosen variant.
        int before = paths.size();
        a.list.performItemClick(null, 2, 2);
        a.core.pause();
        assertEquals(url("/hls/v360.m3u8"), a.playing);
        // The reload resumes near the earlier 6 s, allowing for where the single segment restarts.
        until(() -> a.started && a.core.getPosition() >= 5000 && a.core.getPosition() < 9000);
        assertTrue(paths.subList(before, paths.size()).contains("/hls/v360.m3u8"));
        // Switching variants must not end the activity.
        idle(2500);
        assertFalse(a.isFinishing());
    }

    @Test
    public void mediaPlaylistHasNoTiers() {
        play("/hls/v360.m3u8");
        a.findViewById(R.id.quality).performClick();
        // A media playlist gives an empty tier array.
        until(() -> a.tiers != null);
        assertEquals(0, a.tiers.length);
        // A second click leaves the list hidden.
        a.findViewById(R.id.quality).performClick();
        assertEquals(View.GONE, a.list.getVisibility());
    }

    @Test
    public void episodesMoveThroughTheProbedUrl() {
        open(new Intent().putExtra("url", url("/clip.mp3")).putExtra("title", "S")
                .putExtra("episodes", new String[] {url("/clip.mp3"), url("/ep2")}).putExtra("episode_index", 0), true);
        until(() -> a.started);
        a.findViewById(R.id.next).performClick();
        // Next moves to the second episode, and the title gains that episode's suffix.
        assertEquals("S 第2集", a.titleView.getText().toString());
        // a.playing holds the URL after the /ep2 redirect, not /ep2 itself.
        until(() -> url("/clip.mp3?ep=2").equals(a.playing) && a.started);
        idle(2500); // the replaced file's end is no playback failure
        assertFalse(a.isFinishing());
        a.findViewById(R.id.next).performClick();
        // At the last episode, next only shows a HUD message.
        assertEquals("已经是最后一集", a.hud.getText().toString());
        a.findViewById(R.id.prev).performClick();
        until(() -> url("/clip.mp3").equals(a.playing) && a.episodeIndex == 0);
    }

    @Test
    public void errorMovesToTheNextAltSourceAndFinishesWhenNoneIsLeft() {
        open(new Intent().putExtra("url", url("/missing")).putExtra("alt_urls", new String[] {url("/gone")})
                .putExtra("alt_names", new String[] {"备用"}).putExtra("alt_apis", new String[] {"api"}), true);
        // /missing answers 404, so the activity moves to the only alternative, /gone, which
        // empties alts.
        until(() -> url("/gone").equals(a.playing));
        assertTrue(a.alts.isEmpty());
        AltSource noApi = new AltSource(url("/gone"), "备用", null);
        // AltSource compares by value, including a null api, so two equal instances collapse to
        // one entry in a HashSet.
        assertEquals(1, new HashSet<>(List.of(noApi, new AltSource(url("/gone"), "备用", null))).size());
        // /gone fails as well; with nothing left, the failure HUD shows and the activity finishes
        // 1.5 s later.
        until(() -> a.hud.getText().toString().startsWith("播放失败"));
        idle(1500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void startupTimeoutTriesTheAltSourceThenFinishes() {
        open(new Intent().putExtra("url", url("/clip.mp3")).putExtra("alt_urls", new String[] {url("/clip.mp3?alt")}), false);
        // There is no surface, so nothing starts. 100 ms before STARTUP_MS the activity is still
        // waiting.
        idle(PlayerActivity.STARTUP_MS - 100);
        assertFalse(a.isFinishing());
        // Crossing STARTUP_MS switches to the alternative URL.
        idle(200);
        assertEquals(url("/clip.mp3?alt"), a.playing);
        // The alternative also gets no surface, so after its own startup window plus the HUD time
        // the activity finishes.
        idle(PlayerActivity.STARTUP_MS + PlayerActivity.HUD_MS);
        assertTrue(a.isFinishing());
    }

    @Test
    public void dragLocksToItsFirstAxisAndScrubIsClamped() {
        play("/clip.mp3");
        a.core.seekTo(10000);
        until(() -> a.core.getPosition() >= 9900);
        float w = a.root.getWidth(), cy = a.root.getHeight() / 2f;
        float vol = a.volumeFrac();
        // The first move is 120 px upward on the right side, which locks the vertical axis
        // (adjAxis 2). The later 300 px sideways move cannot start scrubbing, and the volume has
        // risen.
        touch(MotionEvent.ACTION_DOWN, w * 0.75f, cy, 0);
        touch(MotionEvent.ACTION_MOVE, w * 0.75f, cy - 120, 20);
        touch(MotionEvent.ACTION_MOVE, w * 0.75f + 300, cy - 120, 40);
        assertEquals(2, a.adjAxis);
        assertFalse(a.scrubbing);
        assertTrue(a.volumeFrac() > vol);
        assertEquals(View.VISIBLE, a.adjHud.getVisibility());
        touch(MotionEvent.ACTION_UP, w * 0.75f + 300, cy - 120, 60);
        // The adjustment HUD is gone 600 ms after the finger lifts.
        idle(600);
        assertEquals(View.GONE, a.adjHud.getVisibility());
        // a horizontal first move locks the horizontal axis: later vertical drags change nothing
        vol = a.volumeFrac();
        t0 = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, w * 0.75f, cy, 0);
        touch(MotionEvent.ACTION_MOVE, w * 0.75f - 30, cy, 20);
        touch(MotionEvent.ACTION_MOVE, w * 0.75f - 30, cy - 200, 40);
        assertEquals(1, a.adjAxis);
        assertEquals(vol, a.volumeFrac(), 0.001f);
        touch(MotionEvent.ACTION_UP, w * 0.75f - 30, cy - 200, 60);
        // long press then a drag past either edge clamps the target to 0..duration and seeks there
        t0 = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, w / 2, cy, 0);
        idle(600);
        // This move is far past the right edge, so the target is clamped to dur().
        touch(MotionEvent.ACTION_MOVE, w * 50, cy, 620);
        assertTrue(a.scrubbing);
        assertEquals(a.dur(), a.scrubTarget);
        assertEquals(View.VISIBLE, a.scrubBar.getVisibility());
        // This move is equally far past the left edge, so the target is clamped to 0.
        touch(MotionEvent.ACTION_MOVE, -w * 50, cy, 640);
        assertEquals(0, a.scrubTarget);
        touch(MotionEvent.ACTION_UP, -w * 50, cy, 660);
        assertFalse(a.scrubbing);
        // Lifting ends the scrub, restores the long press's doubled speed to 1.0, and seeks to the
        // 0 target, so the position drops below 1.5 s.
        assertEquals(1.0f, a.core.getSpeed(), 0.01f);
        until(() -> a.core.getPosition() < 1500);
    }

    @Test
    public void hudHidesOnlyWhenItsTokenIsStillTheLatest() {
        open(new Intent().putExtra("url", url("/clip.mp3")), false);
        // "a" at 0 ms, then "b" at 1000 ms. The second call takes the token, so at 1600 ms b is
        // still shown; by 2600 ms b's own hide has run.
        a.showHud("a");
        idle(1000);
        a.showHud("b");
        idle(600);
        assertEquals(View.VISIBLE, a.hud.getVisibility());
        assertEquals("b", a.hud.getText().toString());
        idle(1000);
        assertEquals(View.GONE, a.hud.getVisibility());
    }
}
