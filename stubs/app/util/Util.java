/* Stand-in for ExoPlayer's Util under TaskDispatcher's name: sdkInt = SDK_INT. */
package app.util;

public final class Util extends n0.a0_2 {
    public static final int sdkInt = a;
}
