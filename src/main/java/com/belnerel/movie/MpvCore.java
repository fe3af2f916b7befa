/*
 * Drives one libmpv instance through MpvJni and adapts it to PlayerCore. The constructor creates
 * the handle, sets pre-init options and the CA bundle, initialises, then starts native events and
 * registers property observers. Native callbacks reach onEv and onProp, which fold mpv events and
 * the pause, cache and end-of-file flags into one state number reported through the Listener.
 * Control methods write properties or send command strings to the same handle. After release the
 * handle is 0, and the handle-checking getters return 0.
 */
package com.belnerel.movie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import app.auth.MpvCoreCompanion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/** 基于 libmpv 的 PlayerCore 实现 */
public final class MpvCore implements PlayerCore {
  public static final MpvCoreCompanion Companion = new MpvCoreCompanion();

  // 属性观察编号
  private static final int ID_TIME = 1, ID_DURATION = 2, ID_PAUSE = 3, ID_VO = 4,
      ID_W = 5, ID_H = 6, ID_CACHE = 7, ID_EOF = 8, ID_IDLE = 9;
  /**
   * Event ids compared in onEv: log payloads are only printed, while file-loaded and end-file
   * drive the state machine.
   */
  private static final int EV_END_FILE = 7, EV_FILE_LOADED = 8, EV_LOG = 2;

  private final Context appContext;
  private long mpvHandle = 0;
  private Listener listener;
  private Surface surface;
  private String targetUrl;

  // 状态公式成员
  private boolean paused, buffering, eof;
  /**
   * Playback state: 1 idle, 2 buffering, 3 ready, 4 ended. Only load and pushState change it, and
   * it is the value passed to onPlaybackState.
   */
  private int stateInternal = 1; // STATE_IDLE
  private int qualityCap;
  private boolean firstFrameSent;
  /**
   * Last value sent to onIsPlayingChanged; notifyPlaying uses it to suppress repeats.
   */
  private boolean lastPlaying;
  final Handler main = new Handler(Looper.getMainLooper());

  private final MpvEventSink sink = new MpvEventSink(this);

  public MpvCore(Context appContext) {
    this.appContext = appContext;
    // A zero handle means creation failed; release also uses 0 to mark the instance as freed.
    long h = MpvJni.INSTANCE.ltv_mpv_create();
    if (h == 0) throw new IllegalStateException("mpv_create 失败");
    this.mpvHandle = h;

    // 初始化前设选项
    opt("config", "no");
    opt("terminal", "no");
    opt("osc", "no");
    opt("osd-level", "0");
    opt("vo", "gpu");
    opt("gpu-context", "android");
    opt("hwdec", "mediacodec-copy");
    opt("keep-open", "yes");
    opt("idle", "yes");
    opt("cache", "yes");
    opt("demuxer-max-bytes", "32MiB");
    opt("demuxer-max-back-bytes", "16MiB");
    opt("network-timeout", "15");

    // CA bundle：把 assets/cacert.pem 释放到 filesDir，依次尝试可用的 CA 选项名
    String ca = ensureCaBundle();
    if (ca != null) {
      boolean applied = false;
      // Tries the option names in order and stops at the first one the library accepts (result >=
      // 0). If none is accepted, construction still succeeds.
      for (String opt : new String[] {"tls-ca-file", "ca-bundle", "network-ca-file"}) {
        if (MpvJni.INSTANCE.ltv_mpv_set_option(mpvHandle, opt, ca) >= 0) {
          Log.i("LtvMpv", "CA bundle 生效于选项 " + opt);
          applied = true;
          break;
        }
      }
      if (!applied) Log.e("LtvMpv", "没有可用的 CA 选项名，https 源会失败");
    } else {
      Log.w("LtvMpv", "CA bundle 不可用，https 流会验签失败");
    }

    // Runs after every option is set; a negative result aborts construction with mpv's error text.
    int err = MpvJni.INSTANCE.ltv_mpv_init(mpvHandle);
    if (err < 0) {
      throw new IllegalStateException("mpv_initialize 失败: " + MpvJni.INSTANCE.ltv_mpv_error_str(err));
    }

    MpvJni.INSTANCE.ltv_mpv_start_events(mpvHandle, sink);
    // 观察具体属性；格式：3=flag, 4=int64, 5=double
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_TIME, "time-pos", 5);
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_DURATION, "duration", 5);
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_PAUSE, "pause", 3);
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_VO, "vo-configured", 3);
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_W, "video-params/w", 4);
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_H, "video-params/h", 4);
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_CACHE, "paused-for-cache", 3);
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_EOF, "eof-reached", 3);
    MpvJni.INSTANCE.ltv_mpv_observe(mpvHandle, ID_IDLE, "idle-active", 3);
  }

  /** emitVideoSize：宽高都有效时上报给监听者 */
  private void emitVideoSize() {
    // Only reports when both dimensions are positive, so a width update that arrives before the
    // height is skipped. The pixel ratio is always 1.
    int w = getVideoWidth(), h = getVideoHeight();
    if (w > 0 && h > 0 && listener != null) {
      listener.onVideoSizeChanged(w, h, 1f);
    }
  }

  /** /assets/cacert.pem → filesDir/cacert.pem；大小校验，失败则返回 null（https 会验签失败） */
  private String ensureCaBundle() {
    try {
      File out = new File(appContext.getFilesDir(), "cacert.pem");
      // 磁盘上已有一份时别每次都从 assets 重写一遍
      if (!out.exists() || out.length() < 10000) {
        try (InputStream in = appContext.getAssets().open("cacert.pem");
             FileOutputStream os = new FileOutputStream(out)) {
          byte[] buf = new byte[8192];
          int n;
          while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
        }
        Log.i("LtvMpv", "CA bundle 已释放: " + out.getAbsolutePath() + " (" + out.length() + " bytes)");
      }
      // 合法性自检：文件过小视为无效
      if (out.exists() && out.length() > 10000) return out.getAbsolutePath();
    } catch (Throwable t) {
      Log.e("LtvMpv", "准备 CA bundle 失败", t);
    }
    return null;
  }

  public void attachSurface(Surface s) {
    surface = s;
    if (mpvHandle != 0) {
      // The surface is always stored, but it is passed to native code only while the handle is
      // live.
      int r = MpvJni.INSTANCE.ltv_mpv_attach_surface(mpvHandle, s);
      if (r < 0) Log.w("LtvMpv", "attachSurface 失败: " + MpvJni.INSTANCE.ltv_mpv_error_str(r));
    }
  }

  @Override
  public boolean isPlaying() {
    // Right after load the state is 2, so this stays false until file-loaded or the end of caching
    // pushes state 3.
    return !paused && !buffering && !eof && stateInternal == 3; // STATE_READY
  }

  @Override
  public boolean isBuffering() { return buffering; }

  public int getLastState() { return stateInternal; }

  @Override
  public long getPosition() {
    if (mpvHandle == 0) return 0;
    // Converts seconds to milliseconds with truncation, e.g. 12.3456 s becomes 12345 ms.
    return (long) (MpvJni.INSTANCE.ltv_mpv_get_prop_double(mpvHandle, "time-pos") * 1000);
  }

  @Override
  public long getDuration() {
    if (mpvHandle == 0) return 0;
    return (long) (MpvJni.INSTANCE.ltv_mpv_get_prop_double(mpvHandle, "duration") * 1000);
  }

  @Override
  public float getSpeed() {
    return (float) MpvJni.INSTANCE.ltv_mpv_get_prop_double(mpvHandle, "speed");
  }

  @Override public int getVideoWidth() {
    return (int) MpvJni.INSTANCE.ltv_mpv_get_prop_long(mpvHandle, "video-params/w");
  }
  @Override public int getVideoHeight() {
    return (int) MpvJni.INSTANCE.ltv_mpv_get_prop_long(mpvHandle, "video-params/h");
  }
  @Override public float getVideoPixelRatio() { return 1f; }

  @Override public int[] availableTiers() { return new int[0]; } // 画质档外部算，这里不决策

  @Override public void setQualityCap(int tier) {
    // The cap is only stored and logged; mpv playback is unaffected here.
    qualityCap = tier;
    Log.i("LtvMpv", "setQualityCap=" + tier + "（由上层切变体地址生效）");
  }

  @Override
  public void load(String url, long startPosMs) {
    targetUrl = url;
    // Clears the flags from the previous item so that end-of-file, pause and first-frame logic
    // start fresh. Buffering is reported before the file is requested.
    eof = false; paused = false; firstFrameSent = false;
    // 先进入缓冲状态
    stateInternal = 2; // STATE_BUFFERING
    if (listener != null) listener.onPlaybackState(stateInternal);
    // Offsets of 1000 ms or less start from 0. For example, 90500 ms becomes "90.500" seconds.
    if (startPosMs > 1000) {
      String secs = String.format(Locale.ROOT, "%.3f", startPosMs / 1000.0);
      MpvJni.INSTANCE.ltv_mpv_set_prop_str(mpvHandle, "start", secs);
    } else {
      MpvJni.INSTANCE.ltv_mpv_set_prop_str(mpvHandle, "start", "0");
    }
    // 转义URL中的双引号
    String safeUrl = url.replace("\"", "%22");
    int r = MpvJni.INSTANCE.ltv_mpv_command(mpvHandle,
        "loadfile \"" + safeUrl + "\" replace");
    // A failed loadfile is reported with fromIo true, and the pause property is still cleared
    // afterwards.
    if (r < 0) {
      if (listener != null) listener.onError(r, "loadfile 失败: " +
          MpvJni.INSTANCE.ltv_mpv_error_str(r), true);
    }
    MpvJni.INSTANCE.ltv_mpv_set_prop_str(mpvHandle, "pause", "no");
  }

  @Override public void play() {
    paused = false;
    MpvJni.INSTANCE.ltv_mpv_set_prop_str(mpvHandle, "pause", "no");
    // Reports isPlaying(), which may still be false while the state is buffering or ended.
    notifyPlaying(isPlaying());
  }
  @Override public void pause() {
    paused = true;
    MpvJni.INSTANCE.ltv_mpv_set_prop_str(mpvHandle, "pause", "yes");
    notifyPlaying(false);
  }
  @Override
  public void seekTo(long posMs) {
    // Seeks to an absolute time in seconds with millisecond precision, e.g. 5000 ms becomes
    // "5.000".
    String secs = String.format(Locale.ROOT, "%.3f", posMs / 1000.0);
    MpvJni.INSTANCE.ltv_mpv_command(mpvHandle, "seek " + secs + " absolute");
  }
  @Override
  public void setSpeed(float speed) {
    String s = String.format(Locale.ROOT, "%.2f", speed);
    MpvJni.INSTANCE.ltv_mpv_set_prop_str(mpvHandle, "speed", s);
  }

  @Override
  public void setListener(Listener l) { this.listener = l; }

  @Override
  public void release() {
    // A second release returns here, so calling it twice is harmless.
    if (mpvHandle == 0) return;
    // Native event delivery is stopped before the handle is destroyed.
    MpvJni.INSTANCE.ltv_mpv_stop_events(mpvHandle);
    MpvJni.INSTANCE.ltv_mpv_destroy(mpvHandle);
    mpvHandle = 0;
    listener = null;
    surface = null;
  }

  private void notifyPlaying(boolean nowPlaying) {
    // Duplicate values are dropped, so listeners see only real changes.
    if (nowPlaying == lastPlaying) return;
    lastPlaying = nowPlaying;
    if (listener != null) listener.onIsPlayingChanged(nowPlaying);
  }

  /** 切换播放状态并通知监听者 */
  private void pushState(int s) {
    // Ignores a state it already holds, then re-derives the playing flag because isPlaying depends
    // on the state.
    if (stateInternal == s) return;
    stateInternal = s;
    if (listener != null) listener.onPlaybackState(s);
    notifyPlaying(isPlaying());
  }

  /** 设置初始化前选项，失败时记日志 */
  private void opt(String k, String v) {
    int r = MpvJni.INSTANCE.ltv_mpv_set_option(mpvHandle, k, v);
    if (r < 0) {
      Log.w("LtvMpv", "option " + k + "=" + v + " 失败: " +
          MpvJni.INSTANCE.ltv_mpv_error_str(r));
    }
  }

  /** 事件到达时调用：事件通道合并到统一状态机 */
  public void onEv(int eventId, String data) {
    switch (eventId) {
      case EV_FILE_LOADED:
        eof = false;
        // 文件已加载，进入就绪
        pushState(3);
        emitVideoSize();
        break;
      case EV_END_FILE:
        // 区分正常结尾（eof=true）与中断（非 eof）
        boolean e = MpvJni.INSTANCE.ltv_mpv_get_prop_double(mpvHandle, "eof-reached") == 1.0;
        if (e) pushState(4); // STATE_ENDED
        else {
          if (listener != null) listener.onError(-1, "mpv 播放中断（END_FILE，非正常结束）", true);
        }
        break;
      case EV_LOG:
        if (data != null) {
          // 只去掉尾部空白
          int end = data.length();
          while (end > 0 && (Character.isWhitespace(data.charAt(end - 1))
              || Character.isSpaceChar(data.charAt(end - 1)))) {
            end--;
          }
          String trim = data.substring(0, end);
          Log.i("LtvMpvLog", trim);
        }
        break;
    }
  }

  /** 属性变化时调用 */
  public void onProp(int id, double value) {
    switch (id) {
      // Time and duration changes are ignored; getPosition and getDuration read the live property
      // instead.
      case ID_TIME: break;
      case ID_DURATION: break;
      // Keeps paused in sync when mpv changes pause itself, not only through play and pause.
      case ID_PAUSE: paused = (value != 0); notifyPlaying(isPlaying()); break;
      case ID_VO:
        // The first true vo-configured after each load fires onRenderedFirstFrame exactly once,
        // because load resets firstFrameSent.
        if (value == 1.0 && !firstFrameSent) {
          firstFrameSent = true;
          if (listener != null) listener.onRenderedFirstFrame();
        }
        break;
      case ID_W:
      case ID_H:
        emitVideoSize();
        break;
      case ID_CACHE:
        boolean c = value == 1.0;
        // Acts only on changes. Leaving the cache returns to ready only from buffering, so an
        // ended or idle state is kept.
        if (c != buffering) {
          buffering = c;
          if (c) pushState(2); // BUFFERING
          else if (stateInternal == 2) pushState(3); // STATE_READY
        }
        break;
      case ID_EOF:
        eof = value == 1.0;
        if (eof) {
          pushState(4); // STATE_ENDED
          notifyPlaying(false);
        }
        break;
      case ID_IDLE:
        // idle==true 且还没 load 过 = IDLE；已 load 过的偶发 idle 忽略
        if (value == 1.0 && targetUrl == null) pushState(1); // STATE_IDLE
        break;
    }
  }
}
