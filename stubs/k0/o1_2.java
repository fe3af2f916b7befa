/* Stand-in for ExoPlayer's listener payload type of Player.Listener j(...): only a type here, no members are called. */
package k0;

public final class o1_2 {
}
