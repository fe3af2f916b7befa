/* Stand-in for ExoPlayer's PlaybackInfo: a timeline, b period id, k loading period id, d discontinuity
 * start position, e playback state (1 idle, 2 buffering, 3 ready, 4 ended), l play-when-ready,
 * m suppression reason, n parameters, o sleeping for offload, p buffered position, q total buffered
 * duration, r position (us) as of s (elapsed realtime ms). Copies on change; the getters are the
 * names TaskDispatcher kind 3 reads. */
package r0;

import android.os.SystemClock;

import k0.h1_2;
import k0.u0_2;

public final class e1_2 implements Cloneable {
    /** MediaPeriodId: the period's uid and, for an ad, its ad group (-1 for content). */
    public static final class Id {
        public final Object uid;
        public final int adGroupIndex;

        public Id(Object uid, int adGroupIndex) {
            this.uid = uid;
            this.adGroupIndex = adGroupIndex;
        }

        public boolean isAd() {
            return adGroupIndex != -1;
        }

        @Override public boolean equals(Object o) {
            return o instanceof Id && ((Id) o).uid.equals(uid) && ((Id) o).adGroupIndex == adGroupIndex;
        }

        @Override public int hashCode() {
            return uid.hashCode() * 31 + adGroupIndex;
        }
    }

    public h1_2 a;
    public Id b, k;
    public long d;
    public int e = 1, m;
    public boolean l, o;
    public u0_2 n = new u0_2(1f, 1f);
    public long p, q, r, s = SystemClock.elapsedRealtime();

    public e1_2(h1_2 timeline) {
        a = timeline;
        b = k = new Id(new Object(), -1);
    }

    public h1_2 getTimeline() { return a; }
    public Id getPeriodId() { return b; }
    public long getStartPositionUs() { return d; }
    public long getPositionUs() { return r; }

    /** The position now: r advanced by the time since s at the current speed while playing. */
    public long estimatedPositionUs() {
        if (e != 3 || !l || m != 0) return r;
        return r + (long) ((SystemClock.elapsedRealtime() - s) * 1000 * n.k);
    }

    public e1_2 copy() {
        try {
            return (e1_2) clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** A copy with the position brought up to now, so that it can change state or speed. */
    private e1_2 rebased() {
        e1_2 c = copy();
        c.r = estimatedPositionUs();
        c.s = SystemClock.elapsedRealtime();
        return c;
    }

    public e1_2 a() {
        e1_2 c = rebased();
        c.o = false;
        return c;
    }

    public e1_2 b(Id loadingPeriodId) {
        e1_2 c = copy();
        c.k = loadingPeriodId;
        return c;
    }

    public e1_2 f(u0_2 parameters) {
        e1_2 c = rebased();
        c.n = parameters;
        return c;
    }

    public e1_2 g(int playbackState) {
        e1_2 c = rebased();
        c.e = playbackState;
        return c;
    }

    public e1_2 withPlayWhenReady(boolean playWhenReady) {
        e1_2 c = rebased();
        c.l = playWhenReady;
        return c;
    }

    public e1_2 withPosition(Id periodId, long positionUs) {
        e1_2 c = copy();
        c.b = c.k = periodId;
        c.d = c.r = c.p = positionUs;
        c.q = 0;
        c.s = SystemClock.elapsedRealtime();
        return c;
    }
}
