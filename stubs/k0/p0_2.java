/* Stand-in for ExoPlayer's listener payload type of Player.Listener l(...) (media metadata): only a type here, no members are called. */
package k0;

public final class p0_2 {
}
