// Stand-in of the zhy flow layout (com.zhy.view.flowlayout, the app's modified API): the data and views of the tags in a TagFlowLayout.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> mData = new ArrayList<>();
    private OnDataChangedListener mListener;

    public TagAdapter() {
    }

    /** A null list counts as empty. The layout shows the data after notifyDataChanged or setAdapter. */
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return mData;
    }

    public int getCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /** Puts item at position without rebuilding the tag views (so a tag being edited keeps its view). */
    public void updateItem(T item, int position) {
        if (mData.get(position) != item) {
            mData.set(position, item);
        }
    }

    public void notifyDataChanged() {
        if (mListener != null) {
            mListener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mListener = listener;
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
