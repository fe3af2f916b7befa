/* Stand-in for ExoPlayer's DefaultDrmSessionManager (TaskDispatcher kind 6): activeCount = prepare calls
 * not yet released, playbackLooper, childSeekMapListeners = pre-acquired session references, startObject =
 * acquireSession. There is no MediaDrm here: a session only records what it was acquired for. */
package app.drm;

import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.media.Format;

public class DrmSessionManager {
    /** An acquired session: the format and looper it is for. */
    public static final class Session {
        public final Format format;
        public final Looper looper;

        Session(Format format, Looper looper) {
            this.format = format;
            this.looper = looper;
        }
    }

    public int activeCount;
    public Looper playbackLooper;
    public final Set<Object> childSeekMapListeners = new CopyOnWriteArraySet<>();

    public Session startObject(Looper looper, Object eventDispatcher, Format format,
            boolean releasePreacquiredSessionsBeforeRetrying) {
        return new Session(format, looper);
    }
}
