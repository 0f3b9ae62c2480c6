package com.melmemex.widget;

/**
 * An item together with the id of the view that shows it.
 */
public class DataWithId<T> {
    private final T data;
    private final int viewId;

    public DataWithId(T data, int viewId) {
        this.data = data;
        this.viewId = viewId;
    }

    public T getData() {
        return data;
    }

    public int getViewId() {
        return viewId;
    }
}
