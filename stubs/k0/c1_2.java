/* Stand-in for ExoPlayer's StreamKey: k period index, l group index, m stream (track) index. */
package k0;

public final class c1_2 {
    public final int k;
    public final int l;
    public final int m;

    public c1_2(int periodIndex, int groupIndex, int streamIndex) {
        k = periodIndex;
        l = groupIndex;
        m = streamIndex;
    }
}
