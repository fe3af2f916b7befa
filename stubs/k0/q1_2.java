/* Stand-in for ExoPlayer's listener payload type of Player.Listener J(...) (tracks): only a type here, no members are called. */
package k0;

public final class q1_2 {
}
