/*
 * MpvCore over MpvJni and the native ltvmpv library (real libmpv), on clips made with ffmpeg
 * at test time. The sound device is the null ALSA PCM of stubs/alsa/asound.conf; there is no GPU,
 * so a clip with video ends in the core's error path.
 */
package com.belnerel.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MpvCoreTest {
  private static File dir;
  private MpvCore core;
  private final List<Integer> states = new ArrayList<>();
  private final List<Boolean> playing = new ArrayList<>();
  private final List<Integer> errors = new ArrayList<>();
  private int firstFrames;

  private final PlayerCore.Listener rec = new PlayerCore.Listener() {
    @Override public void onIsPlayingChanged(boolean p) { playing.add(p); }
    @Override public void onPlaybackState(int s) { states.add(s); }
    @Override public void onRenderedFirstFrame() { firstFrames++; }
    @Override public void onError(int code, String desc, boolean fromIo) {
      assertTrue(fromIo);
      errors.add(code);
    }
    @Override public void onVideoSizeChanged(int w, int h, float r) {}
  };

  /** A clip made by ffmpeg from a lavfi source into a temp folder shared by the tests. */
  private static synchronized String clip(String name, String src) throws Exception {
    if (dir == null) dir = Files.createTempDirectory("mpvclips").toFile();
    File f = new File(dir, name);
    if (!f.exists()) {
      Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", src,
          f.getPath()).redirectErrorStream(true).start();
      assertEquals(0, p.waitFor());
    }
    return f.getPath();
  }

  private static String audio() throws Exception {
    return clip("a.ogg", "sine=frequency=440:duration=3");
  }

  /** Runs the main looper (where MpvEventSink posts) until cond holds, at most ~8 s. */
  private static void await(BooleanSupplier cond) throws InterruptedException {
    for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(cond.getAsBoolean());
  }

  private static void idleAwhile() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private MpvCore newCore() {
    core = new MpvCore(RuntimeEnvironment.getApplication());
    core.setListener(rec);
    return core;
  }

  @After
  public void tearDown() {
    if (core != null) core.release();
  }

  @Test
  public void audioClipPlaysThroughToItsEnd() throws Exception {
    MpvCore c = newCore();
    c.load(audio(), 0);
    c.pause();
    await(() -> states.contains(3));
    assertFalse(c.isPlaying());
    assertEquals(3000, c.getDuration(), 100);

    c.seekTo(1000);
    await(() -> Math.abs(c.getPosition() - 1000) < 100);
    c.setSpeed(1.5f);
    assertEquals(1.5f, c.getSpeed(), 0.001f);

    c.play();
    assertTrue(c.isPlaying());
    await(() -> states.contains(4));
    assertEquals(Arrays.asList(2, 3, 4), states);
    assertEquals(Arrays.asList(true, false), playing);
    assertTrue(c.getPosition() > 2000);
    assertTrue(errors.isEmpty());
    assertEquals(0, firstFrames);

    c.release();
    assertEquals(0, c.getPosition());
    assertEquals(0, c.getDuration());
  }

  @Test
  public void commaDecimalLocaleStillStartsAndSeeksAtTheGivenTime() throws Exception {
    Locale saved = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    try {
      MpvCore c = newCore();
      c.load(audio(), 2000);
      c.pause();
      await(() -> states.contains(3));
      assertEquals(2000, c.getPosition(), 100);
      c.seekTo(1000);
      await(() -> Math.abs(c.getPosition() - 1000) < 100);
    } finally {
      Locale.setDefault(saved);
    }
  }

  @Test
  public void videoClipEndsInErrorAndLogReachesLogcatTrimmed() throws Exception {
    MpvCore c = newCore();
    c.load(clip("v.mkv", "testsrc=size=64x48:rate=10:duration=2"), 0);
    await(() -> !errors.isEmpty());
    assertEquals(Arrays.asList(-1), errors);
    assertEquals(Arrays.asList(2), states);
    assertFalse(c.isPlaying());

    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LtvMpvLog");
    assertTrue(logs.stream().anyMatch(l -> l.msg.contains("video_out")));
    for (ShadowLog.LogItem l : logs) {
      assertEquals(Log.INFO, l.type);
      assertEquals(l.msg.trim(), l.msg);
    }
  }

  @Test
  public void unknownPathReportsFailureAndLaterIdleKeepsState() throws Exception {
    MpvCore c = newCore();
    idleAwhile(); // idle-active arrives before the first load: the state stays idle, unreported
    assertEquals(1, c.getLastState());
    c.load(Files.createTempDirectory("mpv").resolve("missing.ogg").toString(), 0);
    await(() -> !errors.isEmpty());
    idleAwhile(); // mpv goes idle after the failed load: that must not reset the state
    assertEquals(Arrays.asList(2), states);
    assertEquals(2, c.getLastState());
  }

  @Test
  public void cachePausesEofAndFirstFrameRules() throws Exception {
    MpvCore c = newCore();
    c.load(audio(), 0);
    c.pause();
    await(() -> states.contains(3));
    states.clear();
    // paused-for-cache (id 7) enters and leaves buffering
    c.onProp(7, 1);
    assertTrue(c.isBuffering());
    c.onProp(7, 1);
    c.onProp(7, 0);
    assertEquals(Arrays.asList(2, 3), states);
    // eof-reached (id 8) while buffering ends; leaving the cache keeps the ended state
    c.onProp(7, 1);
    c.onProp(8, 1);
    c.onProp(7, 0);
    assertEquals(Arrays.asList(2, 3, 2, 4), states);
    assertFalse(c.isPlaying());

    // vo-configured (id 4) reports the first frame once per load
    c.onProp(4, 1);
    c.onProp(4, 0);
    c.onProp(4, 1);
    assertEquals(1, firstFrames);
    c.load(audio(), 0);
    c.onProp(4, 1);
    assertEquals(2, firstFrames);
  }
}
