package com.melmemex.netlibrary;

import io.reactivex.disposables.Disposable;

public class RxjavaUtils {

    /**
     * Disposes the request unless it is null or already disposed.
     */
    public static void disposableRequest(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
