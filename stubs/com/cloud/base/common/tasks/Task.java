// Stand-in for Play services' Task, as the Remote Config stand-in hands it back: already complete;
// b(listener) = addOnCompleteListener, which answers the listener at once.
package com.cloud.base.common.tasks;

public class Task<T> {
    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    public Task<T> b(Listener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
