/* Stand-in for ExoPlayer's PositionInfo of Player.Listener n(...): only a type here, no members are called. */
package k0;

public final class y0_2 {
}
