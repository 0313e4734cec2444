/*
 * Holds the single outcome of a task, which is either a result or an exception, guarded by one
 * lock. Each setter marks the task complete and stores its value inside the lock, then notifies
 * the listener queue after releasing it, so listeners never run with the lock held. A null result
 * is accepted, but a null exception is rejected before the lock is taken.
 */
package app.task.internal;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl<TResult> extends Task<TResult> {
    private boolean  isComplete;
    private TResult  result;
    private Exception exception;
    private final Object            lock      = new Object();
    private final ListenerQueue<TResult> listeners = new ListenerQueue<>();


    private final void checkNotComplete() {
        Preconditions.checkState(!this.isComplete, "Task is already complete");
    }

    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            checkNotComplete();
            this.isComplete = true;
            this.exception = exception;
        }
        // Only the first completion reaches this notification, because later set calls fail the
        // state check and later try calls return early.
        this.listeners.notifyCompletion(this);
    }

    public final void setResult(TResult result) {
        synchronized (this.lock) {
            checkNotComplete();
            this.isComplete = true;
            this.result = result;
        }
        this.listeners.notifyCompletion(this);
    }

    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            if (this.isComplete) {
                return false;
            }
            this.isComplete = true;
            this.exception = exception;
        }
        this.listeners.notifyCompletion(this);
        return true;
    }

    public final boolean trySetResult(TResult result) {
        synchronized (this.lock) {
            if (this.isComplete) {
                return false;
            }
            this.isComplete = true;
            this.result = result;
        }
        this.listeners.notifyCompletion(this);
        return true;
    }
}
