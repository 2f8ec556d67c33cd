// Stand-in for Play services' Task under the names MainActivity calls: a finished task.
// n() tells whether it succeeded, j() gives its result.
package com.google.android.gms.tasks;

public class Task<T> {
    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean n() {
        return successful;
    }

    public T j() {
        return result;
    }
}
