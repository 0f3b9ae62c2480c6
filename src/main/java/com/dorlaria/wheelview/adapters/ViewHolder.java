/*
 * Wraps one item layout, which the constructor inflates against the parent without attaching it,
 * then passes to init so subclasses can find their child views. getCenterView returns null and
 * bind does nothing, unless a subclass overrides them.
 */
package com.dorlaria.wheelview.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder<T> {

    private View view;

    public ViewHolder(ViewGroup parent, int layoutId) {
        // 创建 View
        view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // 调用初始化函数
        init(view);
    }

    /**
     * Runs inside this constructor, before the subclass's own field initializers.
     */
    protected void init(View view) {

    }

    public View getView() {
        return view;
    }

    public View getCenterView(){
        return null;
    }

    public void bind(T data, int position, boolean isCenter){

    }

}
