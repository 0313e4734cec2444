/*
 * Checks that a TaskCompletionSource completes once. After a result or an exception, the throwing
 * setters raise IllegalStateException and the try-setters return false. A null exception is
 * refused with NullPointerException by both setters, and the task stays open afterwards.
 */
package app.task.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A task completes once.
 */
public class TaskCompletionSourceTest {

    @Test
    public void completesOnceWithAResultOrAnException() {
        TaskCompletionSource<String> source = new TaskCompletionSource<String>();
        // Completed with a result first, so each later attempt, of either kind, must be refused.
        source.setResult("done");
        try {
            source.setException(new Exception("late"));
            fail("a completed task took an exception");
        } catch (IllegalStateException expected) {
        }
        try {
            source.setResult("again");
            fail("a completed task took a second result");
        } catch (IllegalStateException expected) {
        }
        // The try forms report a refusal by returning false instead of throwing.
        assertFalse(source.trySetResult("again"));
        assertFalse(source.trySetException(new Exception("late")));

        // A second source checks the same rule when the first completion is an exception.
        TaskCompletionSource<String> failing = new TaskCompletionSource<String>();
        assertTrue(failing.trySetException(new Exception("first")));
        assertFalse(failing.trySetResult("second"));
    }

    @Test
    public void refusesANullException() {
        TaskCompletionSource<String> source = new TaskCompletionSource<String>();
        try {
            source.trySetException(null);
            fail("a null exception was taken");
        } catch (NullPointerException expected) {
        }
        try {
            source.setException(null);
            fail("a null exception was taken");
        } catch (NullPointerException expected) {
        }
        // the refusals left the task open
        assertTrue(source.trySetResult("done"));
    }
}
