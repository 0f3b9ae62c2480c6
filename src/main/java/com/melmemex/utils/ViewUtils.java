/*
 * Helpers that find an animation or gradient drawable on a view, recolour a background while
 * keeping its shape, and turn bracketed parts of a string resource into links that all run one
 * callback.
 */
package com.melmemex.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Static helpers; ViewUtils.kt holds the extension functions.
 */
public class ViewUtils {

    /**
     * The ImageView's drawable, else the background, as an AnimationDrawable; null when neither is
     * one.
     */
    public static AnimationDrawable getAnimationDrawable(View view) {
        // The ImageView's own drawable wins over the background; a null view fails both checks and
        // yields null.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof AnimationDrawable) {
            return (AnimationDrawable) ((ImageView) view).getDrawable();
        }
        if (view != null && view.getBackground() instanceof AnimationDrawable) {
            return (AnimationDrawable) view.getBackground();
        }
        return null;
    }

    /**
     * The background when it is a GradientDrawable, else null.
     */
    public static GradientDrawable getGradientDrawable(View view) {
        // view must not be null here.
        Drawable background = view.getBackground();
        return background instanceof GradientDrawable ? (GradientDrawable) background : null;
    }

    public static void setBackgroundColor(View view, @ColorRes int colorRes) {
        // Resolves the colour resource to an ARGB value, then recolours through
        // changeBackgroundColor.
        changeBackgroundColor(view, ContextCompat.getColor(view.getContext(), colorRes));
    }

    /**
     * A shape background keeps its shape and takes the colour; any other background is replaced
     * by the plain colour.
     */
    public static void changeBackgroundColor(View view, @ColorInt int color) {
        Drawable background = view.getBackground();
        // mutate() gives this view its own drawable state, so other views sharing the same
        // drawable keep their colour.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Shows the text and makes each 《...》 part of it clickable.
     */
    public static void setSpan(TextView textView, @StringRes int textRes, final Function0<Unit> onClick) {
        String text = textView.getContext().getString(textRes);
        SpannableString spannable = new SpannableString(text);
        // Pairs each 《 with the next 》 after it; e.g. "Read 《A》 and 《B》" gets two spans, and an
        // unmatched 《 ends the loop, leaving the rest plain.
        int start = text.indexOf('《');
        while (start >= 0) {
            int end = text.indexOf('》', start);
            if (end < 0) break;
            // The span runs to end + 1, so both brackets are clickable.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (onClick != null) onClick.invoke();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Uses the theme's link colour, without underline.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching from end starts the next match after this link.
            start = text.indexOf('《', end);
        }
        textView.setText(spannable);
        // LinkMovementMethod routes taps to the ClickableSpans; without it they never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
