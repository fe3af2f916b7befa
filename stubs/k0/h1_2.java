/* Stand-in for ExoPlayer's Timeline: one window with one period (uid) per media item, or none (EMPTY);
 * r() isEmpty, q() window count. No ads, so a period starts at its window's start. */
package k0;

public class h1_2 {
    public static final h1_2 EMPTY = new h1_2(null, -9223372036854775807L);

    /** Timeline.Period: filled by getPeriodByUid. */
    public static final class Period {
        public Object uid;
        public int windowIndex;
        public long durationUs;
        public long positionInWindowUs;
    }

    public final Object uid;
    public final long durationUs;

    public h1_2(Object uid, long durationUs) {
        this.uid = uid;
        this.durationUs = durationUs;
    }

    public int q() {
        return uid == null ? 0 : 1;
    }

    public final boolean r() {
        return q() == 0;
    }

    public final boolean isEmpty() {
        return r();
    }

    /** The uid of window index's period. */
    public Object uidOf(int index) {
        return uid;
    }

    public Period getPeriodByUid(Object uid, Period period) {
        period.uid = uid;
        period.windowIndex = 0;
        period.durationUs = durationUs;
        period.positionInWindowUs = 0;
        return period;
    }
}
