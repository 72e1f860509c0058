package com.google.android.gms.tasks;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;

/** Stand-in for the Play services Task: already complete, with a result or a failure. */
public class Task<T> {
    private final T result;
    private final ApiException failure;

    public Task(T result, ApiException failure) {
        this.result = result;
        this.failure = failure;
    }

    public T getResult(Class<? extends Exception> failureType) throws ApiException {
        if (failure != null) {
            throw failure;
        }
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
