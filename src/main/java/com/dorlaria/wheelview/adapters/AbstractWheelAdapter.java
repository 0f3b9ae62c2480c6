package com.dorlaria.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the wheel adapters. A wheel is given a new adapter when its items change, so data set
 * observers are not kept.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
