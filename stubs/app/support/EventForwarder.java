/* Stand-in for ExoPlayer's AudioRendererEventListener.EventDispatcher (TaskDispatcher kind 5): holder the
 * listener it posts to. */
package app.support;

public class EventForwarder {
    public final Object holder;

    public EventForwarder(Object holder) {
        this.holder = holder;
    }
}
