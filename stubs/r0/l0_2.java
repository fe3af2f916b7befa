/* Stand-in for ExoPlayer's internal SeekPosition (message 3 to the playback thread): a timeline,
 * b window index, c position in the window (us). */
package r0;

import k0.h1_2;

public final class l0_2 {
    public final h1_2 a;
    public final int b;
    public final long c;

    public l0_2(h1_2 timeline, int windowIndex, long windowPositionUs) {
        a = timeline;
        b = windowIndex;
        c = windowPositionUs;
    }
}
