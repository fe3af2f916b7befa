/* Stand-in for ExoPlayer's listener payload type of Player.Listener m(...): only a type here, no members are called. */
package k0;

public final class n0_2 {
}
