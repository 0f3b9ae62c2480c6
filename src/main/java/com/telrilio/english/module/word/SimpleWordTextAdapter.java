/*
 * Supplies a wheel view with one row per integer in dataList, each shown as the number followed by
 * 个, with the tv_plan_recommend view visible only on the row at index 3. Rows are inflated once
 * per index, cached, and rebound with text and visibility on every getItem call.
 */
package com.telrilio.english.module.word;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilio.english.R;
import com.dorlaria.wheelview.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter showing word counts; the item at index 3 is marked as recommended.
 */
@Deprecated
public class SimpleWordTextAdapter extends AbstractWheelAdapter {
    private LayoutInflater inflater;
    /**
     * Maps each index to the row inflated for it, so a position always gets back the same view.
     */
    private SparseArray<View> convertViews = new SparseArray<>();
    protected Context context;
    private List<Integer> dataList = new ArrayList<>();

    protected SimpleWordTextAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDataList(List<Integer> dataList) {
        this.dataList = dataList;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The cachedView passed in by the wheel is not used; reuse comes only from convertViews.
        View view = convertViews.get(index);
        if (view == null) {
            view = inflater.inflate(R.layout.item_wheelview_word_num, parent, false);
            convertViews.put(index, view);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView);
        View view1 = view.findViewById(R.id.tv_plan_recommend);
        // Throws if index is past the end of dataList; for example, the value 20 is shown as 20个.
        textView.setText(dataList.get(index) + "个");

        if (index == 3) {
            view1.setVisibility(View.VISIBLE);
        } else {
            view1.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public int getItemsCount() {
        // A null list from setDataList gives zero rows instead of throwing.
        return null == dataList ? 0 : dataList.size();
    }


}
