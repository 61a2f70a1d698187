/* Stand-in for the Play services Task that the Firebase stand-in returns: an already completed task. */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Calls the listener at once on the caller's thread, unlike Play services, which delivers
        // it on the main thread.
        listener.onSuccess(result);
        return this;
    }
}
