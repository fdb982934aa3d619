package com.adyen.threeds2.internal.api;

/**
 * Hears the outcome of an Executable, on the main thread.
 */
public interface Callback<T> {

    void onResponse(T response);

    void onFailure(Throwable throwable, String message);
}
