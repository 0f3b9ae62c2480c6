package com.dorlaria.wheelview;

/**
 * 滚轮的当前项已更改。
 *
 */
public interface OnWheelChangedListener {

    /**
     * 当前项更新时触发的回调
     * @param wheel 滚轮视图
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
