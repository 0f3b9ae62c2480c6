package com.dorlaria.wheelview;

/**
 * 滚轮点击事件监听
 *
 */
public interface OnWheelClickedListener {

    /**
     * 单击滚轮项目后触发的回调
     * @param wheel 滚轮的查看
     * @param itemIndex 点击项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
