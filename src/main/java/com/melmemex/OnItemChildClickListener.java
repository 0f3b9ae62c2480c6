package com.melmemex;

import android.view.View;
import android.view.ViewGroup;

/**
 * A click on a view inside a row that its holder registered with addOnChildItemClickListener;
 * position is the index in the adapter's data.
 */
public interface OnItemChildClickListener {
    boolean onItemChildClick(ViewGroup parent, View view, int position);
}
