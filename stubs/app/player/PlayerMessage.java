/* Stand-in for ExoPlayer's PlayerMessage: a payload of a type for a target, marked processed once handled. */
package app.player;

public final class PlayerMessage {
    /** PlayerMessage.Target: handles a message. */
    public interface Target {
        void deliver(int type, Object payload) throws PlaybackException;
    }

    public final Target targetAnyMessageHandler;
    public final int type;
    public final Object payload;
    public boolean isDelivered;
    public boolean isProcessed;
    public boolean isCanceled;

    public PlayerMessage(Target target, int type, Object payload) {
        this.targetAnyMessageHandler = target;
        this.type = type;
        this.payload = payload;
    }

    public synchronized void markAsProcessed(boolean delivered) {
        isDelivered |= delivered;
        isProcessed = true;
        notifyAll();
    }
}
