package com.dorlaria.wheelview;

/**
 * 滚轮滚动监听
 */
public interface OnWheelScrollListener {

    /**
     * 滚动开始
     * @param wheel 滚轮的查看
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动已完成
     * @param wheel 滚轮的查看
     */
    void onScrollingFinished(WheelView wheel);
}
