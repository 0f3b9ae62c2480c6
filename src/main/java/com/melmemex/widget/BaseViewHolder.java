package com.melmemex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a BaseRecyclerAdapter. Both constructors end by calling init(context), so a subclass
 * finds its views there (after super.init), also when it is used without an adapter.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private Context context;
    /** The adapter that created this holder; null for a holder used on its own. */
    BaseRecyclerAdapter<?, ?> adapter;

    public BaseViewHolder(@LayoutRes int layoutRes, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        init(itemView.getContext());
    }

    protected void init(Context context) {
        this.context = context;
    }

    public void bind(T item, int position) {
    }

    public Context getContext() {
        return context;
    }

    /**
     * A click on child is reported to the owning adapter's OnItemChildClickListener with the
     * row's data position.
     */
    protected void addOnChildItemClickListener(View child) {
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) adapter.dispatchItemChildClick(BaseViewHolder.this, v);
            }
        });
    }
}
