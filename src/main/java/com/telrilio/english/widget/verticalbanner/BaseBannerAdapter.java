package com.telrilio.english.widget.verticalbanner;

import android.view.View;

import java.util.List;

/**
 * Supplies the item views of a VerticalBannerView and binds the data of one entry to a view.
 */
public abstract class BaseBannerAdapter<T> {

  private final List<T> mData;

  public BaseBannerAdapter(List<T> data) {
    mData = data;
  }

  int getCount() {
    return mData == null ? 0 : mData.size();
  }

  T getItem(int position) {
    return mData.get(position);
  }

  /**
   * A new, unbound item view. Called twice: the banner keeps two views and rebinds them.
   */
  public abstract View getView(VerticalBannerView parent);

  public abstract void setItem(View view, T data);
}
