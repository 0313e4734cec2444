/*
 * Wraps one TaskImpl and forwards each call to it unchanged, so holders of this object can
 * complete the task. The set methods throw once the task is complete; the try methods return false
 * instead.
 */
package app.task.internal;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> taskImpl = new TaskImpl<>();

    public void setException(Exception exception) {
        this.taskImpl.setException(exception);
    }

    public void setResult(TResult result) {
        this.taskImpl.setResult(result);
    }

    public boolean trySetException(Exception exception) {
        return this.taskImpl.trySetException(exception);
    }

    public boolean trySetResult(TResult result) {
        return this.taskImpl.trySetResult(result);
    }
}
