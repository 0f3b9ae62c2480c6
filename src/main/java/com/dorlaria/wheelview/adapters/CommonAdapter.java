/*
 * ListView-style BaseAdapter that hands view creation and binding to subclasses through
 * ViewHolder. When no convertView is given, getView creates a holder and stores it in the view's
 * tag; otherwise it recovers the holder from the tag. In both cases it then binds the holder. It
 * also captures the parent's context on each call, so getContext returns null until the first
 * getView.
 */
package com.dorlaria.wheelview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T, VH extends ViewHolder> extends BaseAdapter {

    protected List<T> list = new ArrayList<>();
    protected Context context;

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        // The position must lie in 0 to getCount()-1, or List.get throws.
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    protected abstract VH onCreateViewHolder(ViewGroup parent, int position);
    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.context = parent.getContext();
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = onCreateViewHolder(parent, position);
            view = holder.getView();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        onBindViewHolder((VH) holder, position);
        return view;
    }

    /**
     * Replaces the contents in place; a null argument makes addAll throw. Neither this method nor
     * addData calls notifyDataSetChanged, so the caller must call it.
     */
    public void setData(List<T> data) {
        list.clear();
        list.addAll(data);
    }

    public void addData(List<T> data) {
        list.addAll(data);
    }

    public Context getContext() {
        return context;
    }
}
