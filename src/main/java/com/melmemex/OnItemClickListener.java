package com.melmemex;

import android.view.View;
import android.view.ViewGroup;

/**
 * A click on a whole row; position is the index in the adapter's data.
 */
public interface OnItemClickListener {
    void onItemClick(ViewGroup parent, View view, int position);
}
