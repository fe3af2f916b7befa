/* Stand-in for ExoPlayer's VideoSize: k width, l height, n pixel width/height ratio
 * (TaskDispatcher's app.media.PlayerMetadata extends it). */
package k0;

public class t1_2 {
    public final int k;
    public final int l;
    public final float n;

    public t1_2(int width, int height, float pixelRatio) {
        k = width;
        l = height;
        n = pixelRatio;
    }
}
