package app.task.internal;

/**
 * A result that becomes available once, or an exception instead. TaskImpl is the implementation.
 */
public abstract class Task<TResult> {
}
