/* Stand-in for ExoPlayer's PlaybackInfoUpdate (TaskDispatcher kind 3's argument): the playback thread's
 * state (info), how many operations it acknowledges, and the discontinuity and play-when-ready change
 * reasons it carries. r0.j0_2 extends it. */
package app.player;

import r0.e1_2;

public class PlaybackInfoUpdate {
    public final e1_2 info;
    public int operationCount;
    public boolean positionUpdated;
    public int positionUs;
    public boolean playStateUpdated;
    public int playState;

    public PlaybackInfoUpdate(e1_2 info) {
        this.info = info;
    }
}
