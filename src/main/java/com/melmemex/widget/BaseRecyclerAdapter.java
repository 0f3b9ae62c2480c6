package com.melmemex.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmemex.OnItemChildClickListener;
import com.melmemex.OnItemClickListener;
import com.melmemex.OnRetryListener;
import com.melmemex.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T rows with an optional head and foot view and a state:
 * <ul>
 * <li>content states (loading, empty, error) show one state row instead of the data;</li>
 * <li>load-more states show a footer row after the data: loading, error (tap to retry through the
 * OnRetryListener), or no more data;</li>
 * <li>idle: data only, and more may be loaded (see LoadMoreRecycler).</li>
 * </ul>
 * Positions handed to onViewHolderBind, getItem and the listeners are indices in the data.
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEAD = Integer.MAX_VALUE - 1;
    private static final int TYPE_FOOT = Integer.MAX_VALUE - 2;
    private static final int STATE_CONTENT_LOADING = Integer.MAX_VALUE - 3;
    private static final int STATE_CONTENT_EMPTY = Integer.MAX_VALUE - 4;
    private static final int STATE_CONTENT_ERROR = Integer.MAX_VALUE - 5;
    /** Data shown and more may be loaded; LoadMoreRecycler loads the next page only in this state. */
    private static final int STATE_IDLE = Integer.MAX_VALUE - 6;
    private static final int STATE_LOAD_MORE_LOADING = Integer.MAX_VALUE - 7;
    private static final int STATE_LOAD_MORE_ERROR = Integer.MAX_VALUE - 8;
    private static final int STATE_NO_MORE = Integer.MAX_VALUE - 9;

    private final List<T> data = new ArrayList<>();
    private int state = STATE_IDLE;
    private String emptyText;
    private View headView, footView;
    private Context context;
    private ViewGroup parent;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnRetryListener onRetryListener;

    public BaseRecyclerAdapter() {
    }

    public BaseRecyclerAdapter(List<T> data) {
        if (data != null) this.data.addAll(data);
    }

    protected abstract VH onViewHolderCreate(ViewGroup parent, int viewType);

    protected void onViewHolderBind(VH holder, int position) {
        holder.bind(getItem(position), position);
    }

    /**
     * The view type of the data row at position; 0 unless overridden.
     */
    protected int getViewType(int position) {
        return 0;
    }

    /**
     * The current state, one of the STATE_ values.
     */
    public int getViewType() {
        return state;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Replaces the data with a copy of the list (null empties it) and returns to STATE_IDLE.
     */
    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) this.data.addAll(data);
        state = STATE_IDLE;
    }

    public void addData(List<T> data) {
        if (data != null) this.data.addAll(data);
    }

    /**
     * The item at the data position, or null when there is none.
     */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /**
     * Adds the item at the top of the list.
     */
    public void addItem(T item) {
        data.add(0, item);
    }

    public void removeItem(T item) {
        data.remove(item);
    }

    public void removeItem(int index) {
        data.remove(index);
    }

    public void updateItem(int position, T item) {
        data.set(position, item);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setHeadView(View headView) {
        this.headView = headView;
        notifyDataSetChanged();
    }

    public void setFootView(View footView) {
        this.footView = footView;
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    /**
     * The context of the list this adapter fills; null until its first row is created.
     */
    public Context getContext() {
        return context;
    }

    public void showContentLoading() {
        changeState(STATE_CONTENT_LOADING);
    }

    /**
     * Shows the empty row with text, or with the default text when it is empty.
     */
    public void showContentEmpty(String text) {
        emptyText = text;
        changeState(STATE_CONTENT_EMPTY);
    }

    public void showContentError() {
        changeState(STATE_CONTENT_ERROR);
    }

    /**
     * Shows the loading footer below the data.
     */
    public void showLoading() {
        changeState(STATE_LOAD_MORE_LOADING);
    }

    public void loadMoreComplete() {
        changeState(STATE_IDLE);
    }

    public void loadMoreError() {
        changeState(STATE_LOAD_MORE_ERROR);
    }

    public void NoMoreLoad() {
        changeState(STATE_NO_MORE);
    }

    private void changeState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    private boolean isContentState() {
        return state == STATE_CONTENT_LOADING || state == STATE_CONTENT_EMPTY || state == STATE_CONTENT_ERROR;
    }

    private boolean hasLoadMoreFooter() {
        return state == STATE_LOAD_MORE_LOADING || state == STATE_LOAD_MORE_ERROR || state == STATE_NO_MORE;
    }

    private int headCount() {
        return headView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        if (isContentState()) return headCount() + 1;
        return headCount() + data.size() + (hasLoadMoreFooter() ? 1 : 0) + (footView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headCount()) return TYPE_HEAD;
        if (isContentState()) return state;
        int index = position - headCount();
        if (index < data.size()) return getViewType(index);
        if (hasLoadMoreFooter() && index == data.size()) return state;
        return TYPE_FOOT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.parent = parent;
        this.context = parent.getContext();
        switch (viewType) {
            case TYPE_HEAD:
                return new BaseViewHolder<>(detach(headView));
            case TYPE_FOOT:
                return new BaseViewHolder<>(detach(footView));
            case STATE_CONTENT_LOADING:
                return new BaseViewHolder<>(R.layout.layout_simple_loading, parent);
            case STATE_CONTENT_EMPTY:
                return new EmptyViewHolder(parent);
            case STATE_CONTENT_ERROR:
                return new ErrorViewHolder(parent);
            case STATE_LOAD_MORE_LOADING:
            case STATE_LOAD_MORE_ERROR:
            case STATE_NO_MORE:
                return new LoadMoreViewHolder(this, parent);
        }
        final VH holder = onViewHolderCreate(parent, viewType);
        holder.adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = dataPosition(holder);
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(BaseRecyclerAdapter.this.parent, v, position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == STATE_CONTENT_EMPTY) {
            ((EmptyViewHolder) holder).bind(emptyText, 0);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).bind(viewType);
        } else if (viewType != TYPE_HEAD && viewType != TYPE_FOOT && viewType != STATE_CONTENT_LOADING
                && viewType != STATE_CONTENT_ERROR) {
            onViewHolderBind((VH) holder, position - headCount());
        }
    }

    void dispatchItemChildClick(BaseViewHolder<?> holder, View child) {
        int position = dataPosition(holder);
        if (onItemChildClickListener != null && position >= 0) {
            onItemChildClickListener.onItemChildClick(parent, child, position);
        }
    }

    private int dataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position == RecyclerView.NO_POSITION ? -1 : position - headCount();
    }

    /** A head or foot view is shown by one holder at a time: take it from its previous parent. */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    /** The content error row: a tap retries when the list itself is an OnRetryListener (LoadMoreRecycler). */
    private static class ErrorViewHolder extends BaseViewHolder<Object> {
        ErrorViewHolder(final ViewGroup parent) {
            super(R.layout.layout_simple_error, parent);
            itemView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent instanceof OnRetryListener) ((OnRetryListener) parent).onRetry();
                }
            });
        }
    }

    /** The load-more footer; in the error state a tap shows loading and calls the OnRetryListener. */
    private static class LoadMoreViewHolder extends BaseViewHolder<Object> {
        private View progress;
        private TextView text;

        LoadMoreViewHolder(final BaseRecyclerAdapter<?, ?> owner, ViewGroup parent) {
            super(R.layout.layout_load_more, parent);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (owner.state == STATE_LOAD_MORE_ERROR && owner.onRetryListener != null) {
                        owner.showLoading();
                        owner.onRetryListener.onRetry();
                    }
                }
            });
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            progress = itemView.findViewById(R.id.load_more_progress);
            text = itemView.findViewById(R.id.load_more_text);
        }

        void bind(int state) {
            progress.setVisibility(state == STATE_LOAD_MORE_LOADING ? View.VISIBLE : View.GONE);
            text.setText(state == STATE_LOAD_MORE_LOADING ? "正在加载..."
                    : state == STATE_LOAD_MORE_ERROR ? "加载失败，点击重试" : "没有更多了");
        }
    }
}
