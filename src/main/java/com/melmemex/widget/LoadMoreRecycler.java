/*
 * Drives paged loading through a BaseRecyclerAdapter and a LoadMoreListener that share the page
 * counter. getFirstPage resets page to 1 and requests it, and the caller reports the result
 * through handleSuccess or handleError. On page 1 these replace the data or show the empty or
 * error state; on later pages they append, mark the end, or step page back. When enabled by
 * setCanLoadMore, the scroll listener asks for the next page once a downward scroll shows the last
 * item, and onRetry reloads from page 1.
 */
package com.melmemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmemex.LoadMoreListener;
import com.melmemex.OnItemClickListener;
import com.melmemex.OnRetryListener;

import java.util.List;

public class LoadMoreRecycler extends RecyclerView implements OnRetryListener {
    /**
     * Holds the page of the request in flight; it is incremented before each next-page request, so
     * handleSuccess and handleError see the page just asked for.
     */
    private int page = 1;
    private OnScrollListener onScrollListener;
    private LoadMoreListener loadMoreListener;

    public LoadMoreRecycler(Context context) {
        this(context, null);
    }

    public LoadMoreRecycler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        if (canLoadMore) {
            // A true call adds a scroll listener only when none is installed, so false removes
            // the only one.
            if (onScrollListener == null) {
                onScrollListener = new OnScrollListener(canLoadMore);
                addOnScrollListener(onScrollListener);
            }
        } else {
            if (onScrollListener != null) {
                removeOnScrollListener(onScrollListener);
                onScrollListener = null;
            }
        }
    }

    /**
     * The wrapper goes on the adapter present at call time, so the adapter must be set first;
     * without a BaseRecyclerAdapter nothing happens. The callback receives this recycler as its
     * parent.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        BaseRecyclerAdapter adapter = this.getBaseRecyclerAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View view, int position) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(LoadMoreRecycler.this, view, position);
                    }
                }
            });
        }
    }

    private BaseRecyclerAdapter getBaseRecyclerAdapter() {
        Adapter temp = this.getAdapter();
        if (temp == null || !(temp instanceof BaseRecyclerAdapter)) return null;
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) temp;
        return adapter;
    }


    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void getFirstPage(boolean showLoading) {
        // With showLoading false the current items stay visible until handleSuccess replaces them.
        page = 1;
        if (showLoading && getBaseRecyclerAdapter() != null) {
            getBaseRecyclerAdapter().getData().clear();
            getBaseRecyclerAdapter().showContentLoading();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(page);
        }
    }

    public void getFirstPage() {
        getFirstPage(true);
    }

    public void handleSuccess(List data, String emptyText) {
        BaseRecyclerAdapter adapter = getBaseRecyclerAdapter();
        if (adapter == null) return;
        if (page == 1) {
            // Example: page 1 with an empty list sets the empty data and shows the empty state
            // with emptyText, which is null from the one-argument overload; a non-empty list
            // scrolls back to the top.
            adapter.setData(data);
            adapter.notifyDataChanged();
            if (data == null || data.isEmpty()) {
                if (getBaseRecyclerAdapter() != null)
                    getBaseRecyclerAdapter().showContentEmpty(emptyText);
            } else {
                scrollToPosition(0);
            }
        } else {
            // Later pages never reset the data: an empty page marks the end with NoMoreLoad,
            // otherwise the items are appended.
            if (data == null || data.isEmpty()) {
                adapter.NoMoreLoad();
            } else {
                adapter.addData(data);
                adapter.loadMoreComplete();
                adapter.notifyDataChanged();
            }
        }
    }

    public void handleSuccess(List data) {
        handleSuccess(data, null);
    }

    public void handleError() {
        BaseRecyclerAdapter adapter = getBaseRecyclerAdapter();
        if (adapter == null) return;
        if (page == 1) {
            if (getBaseRecyclerAdapter() != null)
                getBaseRecyclerAdapter().showContentError();
        } else {
            adapter.loadMoreError();
            // Undoes the increment made when the page was requested: a failed page 3 leaves page
            // at 2, so the next scroll or the adapter's retry asks for 3 again.
            page--;
        }
    }

    @Override
    public void onRetry() {
        getFirstPage();
    }

    private class OnScrollListener extends RecyclerView.OnScrollListener {
        private boolean canLoadMore;

        public OnScrollListener(boolean canLoadMore) {
            this.canLoadMore = canLoadMore;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Adapter adapter = recyclerView.getAdapter();
            // Unlike the public methods, which return quietly, scrolling without a
            // BaseRecyclerAdapter throws.
            if (adapter == null || !(adapter instanceof BaseRecyclerAdapter))
                throw new IllegalStateException("adapter不能为空,且必须为BaseRecyclerAdapter");
            BaseRecyclerAdapter baseAdapter = ((BaseRecyclerAdapter) adapter);
            // Reinstalled on every scroll event; a retry increments page and re-requests, pairing
            // with the decrement in handleError.
            baseAdapter.setOnRetryListener(new OnRetryListener() {
                @Override
                public void onRetry() {
                    if (loadMoreListener != null) {
                        page++;
                        loadMoreListener.onLoadMore(page);
                    }
                }
            });
            // Only scrolling toward the end (dy > 0) can trigger, and only while the adapter's
            // view type equals this constant.
            if (baseAdapter.getViewType() == 2147483641 && dy > 0) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                if (canLoadMore) {
                    // Example: with 20 items and index 19 fully visible, 19 + 1 >= 20 requests the
                    // next page.
                    if (lastVisibleItem + 1 >= manager.getItemCount()) {
                        if (loadMoreListener != null) {
                            baseAdapter.showLoading();
                            page++;
                            loadMoreListener.onLoadMore(page);
                        }
                    }
                }
            }
        }
    }
}
