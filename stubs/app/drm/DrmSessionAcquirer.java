/* Stand-in for ExoPlayer's PreacquiredSessionReference (TaskDispatcher kind 6): priority its manager,
 * subscription the event dispatcher, manager the session it acquired, mGameEngineWrapper released. */
package app.drm;

public class DrmSessionAcquirer {
    public final Object priority;
    public final Object subscription;
    public Object manager;
    public boolean mGameEngineWrapper;

    public DrmSessionAcquirer(DrmSessionManager manager, Object eventDispatcher) {
        this.priority = manager;
        this.subscription = eventDispatcher;
    }
}
