/*
 * Shows the empty layout as a single list row: bind puts the given text, or a fixed default when
 * it is null or empty, into the text view found in init. A tap on the row calls onClickEmpty on
 * the parent only when the parent itself implements OnClickEmptyListener.
 */
package com.melmemex.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmemex.OnClickEmptyListener;
import com.melmemex.library.R;

public class EmptyViewHolder extends BaseViewHolder<String> {
    private TextView empty_text;

    public EmptyViewHolder(ViewGroup parent) {
        super(R.layout.layout_simple_empty, parent);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parent instanceof OnClickEmptyListener) ((OnClickEmptyListener) parent).onClickEmpty();
            }
        });
    }


    @Override
    protected void init(Context context) {
        super.init(context);
        empty_text = itemView.findViewById(R.id.empty_text);
    }

    @Override
    public void bind(String text, int position) {
        super.bind(text, position);
        empty_text.setText(TextUtils.isEmpty(text) ? "没有数据" : text);
    }
}
