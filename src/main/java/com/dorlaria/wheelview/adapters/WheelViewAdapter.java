package com.dorlaria.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *   滚轮视图的adapter 接口。
 *
 *
 */
public interface WheelViewAdapter {
    /**
     * 获取指定位置的定位符。
     * @param position 项目位置
     * @param convertView 可重复使用的视图
     * @param parent 父支线视图可能落入的视图
     * @return 指定列表位置的项目的视图
     */
    View getItem(int position, View convertView, ViewGroup parent);
    
    /**
     * 获取可用项目的计数。
     * @return adapter 的项目数
     */
    int getItemsCount();

    /**
     * 获取视图以呈现指定轮播位置的项目（如有必要）
     * @param convertView 可以重用的预期视图
     * @param parent parent wheel 的视图调用此方法以呈现轮视图位置
     * @return 空项目轮view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 将布局更改订阅者添加到适配器
     * @param observer the observer to be added.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 从适配器中删除订阅者的布局更改订阅服务
     * @param observer the observer to be removed
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
