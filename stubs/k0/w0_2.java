/* Stand-in for ExoPlayer's listener payload type of Player.Listener D(...) (available commands): only a type here, no members are called. */
package k0;

public final class w0_2 {
}
