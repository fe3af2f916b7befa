/*
 * A serial task queue, TaskDispatcher kind 0's target: tasks run one at a time, in the order given,
 * on the executor. Each goes out wrapped as TaskDispatcher(this, 0, task), whose finally calls
 * scheduleNext, so the next task starts even when one throws.
 */
package app.dispatch;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class TaskQueue {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public synchronized void execute(Runnable task) {
        tasks.offer(task);
        if (active == null) scheduleNext();
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) executor.execute(new TaskDispatcher(this, 0, active));
    }
}
