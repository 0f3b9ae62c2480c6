/*
 * Builds fill backgrounds for choice options and maps option positions to letter labels.
 */
package com.telrilio.english.module.lesson.question;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.telrilio.english.R;

public class Utils {
    public static Drawable getTextOptionBackground(Context context){
        // Each call returns a new GradientDrawable, so a caller can change one option's background
        // without affecting any other.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(context,R.color.bg_choice_option));
        drawable.setCornerRadius(context.getResources().getDimension(R.dimen.text_option_text_corner));
        return drawable;
    }
    /**
     * Uses the same color as the text option but is an oval with no corner radius.
     */
    public static Drawable getAudioOptionBackground(Context context){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(ContextCompat.getColor(context,R.color.bg_choice_option));
        return drawable;
    }

    /**
     * 获取选项对应的 A ,B
     */
    public static String getTextByPosition(int position){
        // Positions 0 to 3 map to A to D, so position 2 gives C. Any other position, such as 4 or
        // -1, falls through to an empty string.
        switch (position){
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
        }
        return "";
    }
}
