/* Stand-in for ExoPlayer's CueGroup (Player.Listener q(...)); m its bundle key for the cue list. */
package m0;

public final class c_2 {
    public static final String m = Integer.toString(0, Character.MAX_RADIX);
}
