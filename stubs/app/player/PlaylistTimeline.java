/* Stand-in for ExoPlayer's PlaylistTimeline: the child timelines of the playlist's items, one after another. */
package app.player;

import k0.h1_2;

/**
 * Periods are found by a child timeline's own uid, not, as in ExoPlayer, by a pair of child and
 * period uid.
 */
public final class PlaylistTimeline extends h1_2 {
    public final h1_2[] timelines;

    public PlaylistTimeline(h1_2[] timelines) {
        super(null, -9223372036854775807L);
        this.timelines = timelines;
    }

    @Override public int q() {
        int count = 0;
        for (h1_2 t : timelines) count += t.q();
        return count;
    }

    @Override public Object uidOf(int index) {
        for (h1_2 t : timelines) {
            if (index < t.q()) return t.uidOf(index);
            index -= t.q();
        }
        return null;
    }

    @Override public Period getPeriodByUid(Object uid, Period period) {
        int offset = 0;
        for (h1_2 t : timelines) {
            if (uid.equals(t.uid)) {
                t.getPeriodByUid(uid, period);
                period.windowIndex += offset;
                break;
            }
            offset += t.q();
        }
        return period;
    }
}
