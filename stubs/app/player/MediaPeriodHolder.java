/* Stand-in for ExoPlayer's MediaSourceHolderSnapshot: one playlist item's uid and its current timeline. */
package app.player;

import k0.h1_2;

public final class MediaPeriodHolder {
    public final Object uid;
    public h1_2 timeline;

    public MediaPeriodHolder(Object uid, h1_2 timeline) {
        this.uid = uid;
        this.timeline = timeline;
    }
}
