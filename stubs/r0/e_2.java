/* Stand-in for ExoPlayer's AudioFocusManager: c the player it reports to; a() gives focus up. Focus is
 * never requested here (audio focus handling is off, ExoPlayer's default), so a() has nothing to abandon. */
package r0;

public final class e_2 {
    public Object c;

    public void a() {
    }
}
