/* Stand-in for ExoPlayer's Consumer callback (TaskDispatcher kind 2): takes one value. */
package app.callback;

public interface ValueConsumer {
    void consume(Object value);
}
