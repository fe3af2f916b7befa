/*
 * Contract for a playback engine. Callers set a Listener, load a URL with a start offset, drive
 * play, pause, seek and speed, and finally call release. Times are in milliseconds. State, errors,
 * first frame and video size arrive through the Listener.
 */
package com.belnerel.movie;

/**
 * 播放器内核抽象。
 */
public interface PlayerCore {

  void setListener(Listener l);

  /** 加载媒体并从 startPosMs 开始播放。 */
  void load(String url, long startPosMs);

  void play();

  void pause();

  void seekTo(long positionMs);

  long getPosition();

  long getDuration();

  float getSpeed();

  void setSpeed(float speed);

  boolean isPlaying();

  boolean isBuffering();

  /** 可选画质档位；不分档时返回空数组 */
  int[] availableTiers();

  /** 画质上限档位；mpv 仅记录日志 */
  void setQualityCap(int tier);

  /** 视频宽高与像素比 */
  int getVideoWidth();

  int getVideoHeight();

  float getVideoPixelRatio();

  void release();

  /** 播放器内核回调 */
  interface Listener {
    void onIsPlayingChanged(boolean isPlaying);
    void onPlaybackState(int state);
    void onRenderedFirstFrame();
    void onError(int code, String desc, boolean fromIo);
    void onVideoSizeChanged(int width, int height, float pixelRatio);
  }
}
