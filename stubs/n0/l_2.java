/* Stand-in for ExoPlayer's ListenerSet.IterationFinishedEvent: e(listener, flags of the events it saw). */
package n0;

public interface l_2 {
    void e(Object listener, k0.r_2 flags);
}
