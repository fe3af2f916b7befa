/* Stand-in for ExoPlayer's DeviceInfo of Player.Listener x(...): only a type here, no members are called. */
package k0;

public final class o_2 {
}
