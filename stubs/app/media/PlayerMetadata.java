/* Stand-in for ExoPlayer's VideoSize as TaskDispatcher kind 12 names it: a k0.t1_2. */
package app.media;

public final class PlayerMetadata extends k0.t1_2 {
    public PlayerMetadata(int width, int height, float pixelRatio) {
        super(width, height, pixelRatio);
    }
}
