/*
 * List-backed wheel adapter that builds one view per position through a ViewHolder supplied by a
 * subclass and caches it by position. getItem creates or reuses the cached view, marks the
 * holder's center view as selected when the position equals the current item, then calls
 * onBindViewHolder with the same flag. setCurrentItem has to be called before the wheel asks for
 * views, or the selection state shown is out of date.
 */
package com.dorlaria.wheelview.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWheelAdapter<T, VH extends ViewHolder> extends AbstractWheelAdapter {

    protected Context context;
    /**
     * Keyed by position; entries remain after setData, so the view at an index is reused and
     * rebound with that index's new data.
     */
    protected SparseArray<View> convertViews = new SparseArray<>();
    private List<T> dataList = new ArrayList<>();
    private int currentItem;

    protected BaseWheelAdapter(Context context){
        this.context = context;
    }

    public void setDataList(List<T> dataList){
        // Stores the caller's list reference without copying it, so later setData and addData
        // calls change that list; a null list makes getItemsCount return 0.
        this.dataList = dataList;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if(index < 0 || index >= getItemsCount()){
            return  null;
        }
        View view = convertViews.get(index);
        ViewHolder holder;
        if(view == null){
            holder = onCreateViewHolder(parent, index);
            view = holder.getView();
            view.setTag(holder);
            convertViews.put(index, view);
        }else{
            // A reused view carries the holder stored in its tag when it was created.
            holder = (ViewHolder) view.getTag();
        }
        getTextViewByIndex(index,index == currentItem);
        onBindViewHolder((VH) holder, index, index == currentItem);
        return view;
    }

    /**
     * Only updates the selected state of the holder's center view at this index; views not yet
     * cached, and holders whose getCenterView returns null, are skipped.
     */
    public void getTextViewByIndex(int index, boolean selected){
        View view = convertViews.get(index);
        if(view != null){
            Object tag = view.getTag();
            if(tag instanceof ViewHolder){
                View centerView = ((ViewHolder) tag).getCenterView();
                if(centerView != null){
                    centerView.setSelected(selected);
                }
            }
        }
    }

    protected abstract VH onCreateViewHolder(ViewGroup parent, int position);
    public abstract void onBindViewHolder(VH holder, int position, boolean isCenter);

    public void setData(List<T> temps){
        // Clears and then copies the items, so a null argument just empties the list.
        dataList.clear();
        if(temps != null){
            dataList.addAll(temps);
        }
    }

    public void addData(List<T> temps){
        if(temps != null){
            dataList.addAll(temps);
        }
    }

    /**
     * An out-of-range position returns null instead of throwing.
     */
    public T getItem(int position) {
        if(position < 0 || position >= dataList.size()){
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getItemsCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }
}
