/*
 * Singleton bridge to the native ltvmpv library, which is loaded when the class initialises. Every
 * call except create and error_str takes the handle returned by ltv_mpv_create. As MpvCore uses
 * them, negative int results are error codes that ltv_mpv_error_str turns into text.
 */
package com.belnerel.movie;

import android.view.Surface;

/** libmpv 的 JNI 桥接 */
public final class MpvJni {
  public static final MpvJni INSTANCE = new MpvJni();

  static { System.loadLibrary("ltvmpv"); }

  // 实例句柄管理
  public native long ltv_mpv_create();
  public native int  ltv_mpv_init(long h);
  public native void ltv_mpv_destroy(long h);

  // 选项与属性
  public native int ltv_mpv_set_option(long h, String name, String val);
  public native int ltv_mpv_set_prop_str(long h, String name, String val);
  public native String ltv_mpv_get_prop_str(long h, String name);
  public native double ltv_mpv_get_prop_double(long h, String name);
  public native long ltv_mpv_get_prop_long(long h, String name);

  // 命令
  public native int ltv_mpv_command(long h, String cmd);

  // 属性观察与事件
  public native int ltv_mpv_observe(long h, int id, String name, int fmt);
  public native int ltv_mpv_start_events(long h, Sink sink);
  public native void ltv_mpv_stop_events(long h);

  // 画面挂接
  public native int ltv_mpv_attach_surface(long h, Surface surf);

  // 错误
  public native String ltv_mpv_error_str(int err);

  /**
   * Callback target passed to ltv_mpv_start_events; property ids match those registered with
   * ltv_mpv_observe.
   */
  public interface Sink {
    void onPropertyChange(int id, double value, String name);
    void onEvent(int eventId, String data);
  }

  private MpvJni() {}
}
