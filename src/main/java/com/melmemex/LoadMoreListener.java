package com.melmemex;

/**
 * Asks for a page of data; pages start at 1.
 */
public interface LoadMoreListener {
    void onLoadMore(int page);
}
