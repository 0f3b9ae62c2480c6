// Stand-in for the star rating view of the third-party library com.hedgehog.ratingbar, which no
// registry serves: a small read-only android.widget.RatingBar with the one member the app calls.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.1f);
        setIsIndicator(true);
    }

    /** Shows the given number of stars (0..5, fractions allowed). */
    public void setStar(float star) {
        setRating(star);
    }
}
