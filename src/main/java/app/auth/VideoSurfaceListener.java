/*
 * Connects an mpv TextureView's SurfaceTexture lifecycle to PlayerActivity and an MpvCore, passing
 * along the generation the listener was created with.
 */
package app.auth;

import com.belnerel.movie.MpvCore;
import com.belnerel.movie.PlayerActivity;

/** mpv 内核 TextureView 的纹理监听：纹理可用时交给 PlayerActivity.startWithSurface，销毁时解绑并释放 Surface。 */
public final class VideoSurfaceListener implements android.view.TextureView.SurfaceTextureListener {
    public final PlayerActivity activity;
    public final MpvCore core;
    public final long generation;

    public VideoSurfaceListener(PlayerActivity activity, MpvCore core, long generation) {
        this.activity = activity;
        this.core = core;
        this.generation = generation;
    }

    @Override public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture st, int w, int h) {
        PlayerActivity.startWithSurface(activity, core, generation, st);
    }
    @Override public void onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture st, int w, int h) {}
    @Override public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture st) {
        // The core is detached before the activity's Surface is released and cleared; returning
        // true lets the TextureView release the SurfaceTexture itself.
        core.attachSurface(null);
        if (activity.mpvSurface != null) activity.mpvSurface.release();
        activity.mpvSurface = null;
        return true;
    }
    @Override public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture st) {}
}
