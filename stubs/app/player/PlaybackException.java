/* Stand-in for ExoPlayer's PlaybackException; r0.o_2 (ExoPlaybackException) extends it. */
package app.player;

public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
