package com.dorlaria.wheelview;

/**
 *   滚轮视图的adapter 接口。
 *
 *
 */
public interface WheelAdapter {
    /**
     * 获取可用标签数。
     * @return 标签数量
     */
    int getItemsCount();
    
    /**
     * 获取标签
     * @param index 项目索引
     * @return 索引标签
     */
    String getItem(int index);
    
    /**
     * 获取最大长度
     * @return 最大长度
     */
    int getMaximumLength();
}
