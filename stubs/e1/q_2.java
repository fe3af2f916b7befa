/* Stand-in for the ExoPlayer type PlaylistResolver returns: only a type here, no members are called. */
package e1;

public final class q_2 {
}
