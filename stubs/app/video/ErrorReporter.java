/* Stand-in for ExoPlayer's VideoRendererEventListener.EventDispatcher (TaskDispatcher kinds 11-13):
 * holder the listener it posts to. */
package app.video;

public class ErrorReporter {
    public final Object holder;

    public ErrorReporter(Object holder) {
        this.holder = holder;
    }
}
