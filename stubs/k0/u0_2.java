/* Stand-in for ExoPlayer's PlaybackParameters: k speed, l pitch; equal when both are. */
package k0;

public final class u0_2 {
    public final float k;
    public final float l;

    public u0_2(float speed, float pitch) {
        k = speed;
        l = pitch;
    }

    @Override public boolean equals(Object o) {
        return o instanceof u0_2 && ((u0_2) o).k == k && ((u0_2) o).l == l;
    }

    @Override public int hashCode() {
        return 31 * Float.floatToIntBits(k) + Float.floatToIntBits(l);
    }
}
