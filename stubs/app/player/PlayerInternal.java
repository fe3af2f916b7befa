/* Stand-in for ExoPlayer's player (ExoPlayerImpl) as TaskDispatcher names it (kinds 3, 5, 11-14);
 * r0.g0_2 extends it and backs the properties below with its own fields. */
package app.player;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import k0.h1_2;
import k0.t1_2;
import n0.n_2;
import r0.e1_2;

public abstract class PlayerInternal {
    /** Latched discontinuity reason and play-when-ready change reason of kind 3's updates. */
    public int pendingPosition;
    public boolean hasPendingPosition;
    public int pendingPlayState;
    /** Masking window index and position (us) while the timeline is empty. */
    public int pendingIndex = -1;
    public long pendingIndexPositionUs;
    public List<MediaPeriodHolder> mediaPeriodHolders = new ArrayList<>();
    public final h1_2.Period period = new h1_2.Period();
    public Surface videoOutput;

    public abstract int getPendingOpCount();
    public abstract void setPendingOpCount(int count);
    public abstract e1_2 getPlaybackInfo();
    public abstract s0.a_2 getAnalyticsCollector();
    public abstract n_2 getListeners();
    public abstract t1_2 getPlayerMetadata();
    public abstract void setPlayerMetadata(t1_2 videoSize);

    public abstract void updatePlaybackInfo(e1_2 info, int timelineReason, int playWhenReadyReason,
            boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionUs, int oldIndex);

    /** The video output the player renders to (none is rendered by this stand-in). */
    public void setVideoSurface(Surface surface) {
        videoOutput = surface;
    }
}
