/* Stand-in for ExoPlayer's SphericalGLSurfaceView surface state (TaskDispatcher kind 14): the current
 * texture and surface, and the players' listeners to hand a new surface to. */
package app.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

import app.player.ListenerHolder;

public class VideoSurfaceHolder {
    public SurfaceTexture texture;
    public Surface surface;
    public final CopyOnWriteArrayList<ListenerHolder> callbacks = new CopyOnWriteArrayList<>();
}
