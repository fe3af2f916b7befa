/*
 * ThreadFactory that names threads by kind: daemon threads "ltv-dns" for kind 0 and
 * "ltv-dns-probe" for kind 1, and minimum-priority "ltv-img" threads for any other kind.
 */
package app.auth;

import java.util.LinkedHashSet;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "ltv-dns");
                // As daemon threads, these do not keep the JVM process alive once other threads
                // finish.
                thread.setDaemon(true);
                return thread;
            case 1:
                Thread thread2 = new Thread(runnable, "ltv-dns-probe");
                thread2.setDaemon(true);
                return thread2;
            default:
                LinkedHashSet linkedHashSet = ImageCache.resizeExtensions;
                Thread thread3 = new Thread(runnable, "ltv-img");
                // Priority 1 is Thread.MIN_PRIORITY; the daemon flag is not set, so the thread
                // inherits the creating thread's status.
                thread3.setPriority(1);
                return thread3;
        }
    }
}
