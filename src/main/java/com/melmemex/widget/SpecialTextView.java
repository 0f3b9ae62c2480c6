package com.melmemex.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melmemex.utils.ViewUtilsKt;

/**
 * A TextView in the library's bundled font (see TextView.setTypeface in ViewUtils.kt), used for
 * numbers and scores.
 */
public class SpecialTextView extends AppCompatTextView {

    public SpecialTextView(Context context) {
        this(context, null);
    }

    public SpecialTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SpecialTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) ViewUtilsKt.setTypeface(this, true, null);
    }
}
