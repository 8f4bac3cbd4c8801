/*
 * A one-shot completion object: producers call setResult or setException, and consumers poll
 * isComplete and getResult or attach listeners. All fields are guarded by the instance monitor.
 * Listeners are always invoked outside it, either from finish on the completing thread or from
 * addCompleteListener on the caller's thread.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an asynchronous request: completed once, with either a result or an exception.
 * Listeners added before completion run on the completing thread; later ones run at once.
 */
public final class TaskResult<T> {

    public interface OnCompleteListener<T> {
        void onComplete(TaskResult<T> task);
    }

    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** Throws while the task is still running, and when it failed. */
    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public TaskResult<T> addCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        // Running the listener outside the lock lets it call back into this task, or block,
        // without holding up other threads.
        listener.onComplete(this);
        return this;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        // Passing null here leaves exception null, so the task completes as a success with a null
        // result.
        finish(null, e);
    }

    /** Only the first completion counts; later ones are ignored. */
    private void finish(T value, Exception e) {
        List<OnCompleteListener<T>> toRun;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
            // The list is copied and cleared under the lock, then run after the lock is released.
            // A listener added concurrently once complete is set takes the immediate path instead,
            // so each listener runs exactly once.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : toRun) {
            listener.onComplete(this);
        }
    }
}
