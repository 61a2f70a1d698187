/* Stand-in for the Play services success callback used with the Firebase stand-in. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
