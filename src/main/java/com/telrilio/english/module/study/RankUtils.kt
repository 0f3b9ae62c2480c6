package com.telrilio.english.module.study

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.telrilio.english.R

/**
 * The medal shown in place of the number for the first three ranks.
 */
object RankUtils {
    fun getDrawableByRank(context: Context, rank: Int): Drawable? {
        return when (rank) {
            1 -> ContextCompat.getDrawable(context, R.drawable.ic_rank_medal_first)
            2 -> ContextCompat.getDrawable(context, R.drawable.ic_rank_medal_second)
            3 -> ContextCompat.getDrawable(context, R.drawable.ic_rank_medal_third)
            else -> null
        }
    }
}
