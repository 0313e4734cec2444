/*
 * Runs a task's completion listeners in the order they were queued, each at most once, by polling
 * one listener at a time under the private lock and calling it with the lock released.
 */
package app.task.internal;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Completion listeners of a task, each called once when the task completes.
 */
final class ListenerQueue<TResult> {

    interface Listener<TResult> {
        void onComplete(Task<TResult> task);
    }

    private final Object lock = new Object();
    private final Queue<Listener<TResult>> queue = new ArrayDeque<>();

    /**
     * Takes the listeners off the queue one by one and calls each outside the lock.
     */
    void notifyCompletion(Task<TResult> task) {
        while (true) {
            Listener<TResult> listener;
            synchronized (lock) {
                listener = queue.poll();
            }
            if (listener == null) {
                return;
            }
            // An exception from a listener ends the loop and leaves the rest queued.
            listener.onComplete(task);
        }
    }
}
