/*
 * Posted to UpdateManager.mainHandler by UpdateCheckTask2: runs the result task no sooner than
 * 800 ms after the check began (startMs), so the "checking" progress does not flash.
 */
package app.auth;

public final class DelayedPost implements Runnable {
    public final Runnable task;
    public final long startMs;

    public DelayedPost(Runnable task, long startMs) {
        this.task = task;
        this.startMs = startMs;
    }

    @Override
    public final void run() {
        long remain = 800L - (System.currentTimeMillis() - startMs);
        if (remain > 0L) {
            UpdateManager.mainHandler.postDelayed(task, remain);
        } else {
            task.run();
        }
    }
}
