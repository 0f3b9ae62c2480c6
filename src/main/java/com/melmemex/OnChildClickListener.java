package com.melmemex;

import android.view.View;
import android.view.ViewGroup;

/**
 * A click on a child row of a group row (nested lists).
 */
public interface OnChildClickListener {
    boolean onChildClick(ViewGroup parent, View v, int groupPosition, int childPosition);
}
