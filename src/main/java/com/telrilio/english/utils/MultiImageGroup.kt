/*
 * Places one to four image URLs in a RelativeLayout, each loaded into its own ImageView through
 * loadRoundImg. One or two images are stacked; three or four form a two-column grid. Both variants
 * size every cell from the screen width and the margin for that count, at a 3:2 ratio, and add the
 * views invisible. The List variant then reveals them one at a time through zoominQueue, waiting
 * interval milliseconds between them. The Set variant returns the views instead.
 */
package com.telrilio.english.utils

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ScreenUtils
import com.telrilio.english.R

/**
 * urls must be non-null, since !! throws otherwise; an empty list adds nothing and starts no
 * animation.
 */
fun RelativeLayout.loadMultiPics(urls: List<String>?, interval: Long? = 0) {
    //图片间的间隙
    val pic_space = getResources().getDimension(R.dimen.statement_pic_space).toInt()

    val iamgeViews = ArrayList<ImageView>()

    var pic_width: Int
    var pic_height: Int
    // Example for three URLs with a 1080 px screen, a 30 px margin and a 10 px gap: width is (1080
    // - 60 - 10) / 2 = 505, and height is 505 * 2 / 3 = 336 after integer division.
    when (urls!!.size) {
        1 -> {
            pic_width = ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.statement_pic1_margin).toInt() * 2
            pic_height = pic_width * 2 / 3
        }
        2 -> {
            pic_width = ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.statement_pic2_margin).toInt() * 2
            pic_height = pic_width * 2 / 3
        }
        3 -> {
            pic_width = (ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.statement_pic3_margin).toInt() * 2 - pic_space) / 2
            pic_height = pic_width * 2 / 3
        }
        4 -> {
            pic_width = (ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.statement_pic4_margin).toInt() * 2 - pic_space) / 2
            pic_height = pic_width * 2 / 3
        }
        else -> {
            // Counts of zero or above four land here, so for five or more URLs every view is added
            // at zero size.
            pic_height = 0
            pic_width = pic_height
        }
    }
    if (urls!!.isNotEmpty()) {
        for (i in urls!!.indices) {
            var imageView = ImageView(context)
            imageView.visibility = View.INVISIBLE
            val layoutParams = RelativeLayout.LayoutParams(pic_width, pic_height)
            // Cells are placed by margins from the top-left corner, and index 0 keeps none. Index
            // 1 goes to the right, index 2 below (centered when there are three) and index 3 below
            // right. With two URLs the second sits below the first.
            when (urls!!.size) {
                3, 4 -> if (i == 1) {
                    layoutParams.setMargins(pic_width + pic_space, 0, 0, 0)
                } else if (i == 3) {
                    layoutParams.setMargins(pic_width + pic_space, pic_height + pic_space, 0, 0)
                } else if (i == 2) {
                    if (urls!!.size == 3) {
                        layoutParams.setMargins(0, pic_height + pic_space, 0, 0)
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    } else {
                        layoutParams.setMargins(0, pic_height + pic_space, 0, 0)
                    }
                }
                2 -> if (i == 1) {
                    layoutParams.setMargins(0, pic_height + pic_space, 0, 0)
                }
            }
            imageView.layoutParams = layoutParams
            imageView.loadRoundImg(urls!![i])
            addView(imageView)
            iamgeViews.add(imageView)
        }
        // The closure shares j. Each finished animation advances it after the delay and passes the
        // same listener, this, to the next view, and the chain ends once the last index has run.
        var j = 0
        zoominQueue(iamgeViews.get(j), object : IAnimaListenerAdapter() {
            override fun onAnimationEnd() {
                if (j == iamgeViews.size - 1) {
                    return
                }
                // A null interval falls back to no delay.
                Handler().postDelayed({
                    j++;
                    zoominQueue(iamgeViews.get(j), this)
                }, interval ?: 0)
            }
        })
    }
}

/**
 * Uses the same sizing and placement as the List variant, but takes URLs by position in the set's
 * iteration order with elementAt and stretches images with FIT_XY. It starts no animation, so the
 * returned views stay invisible until the caller shows them.
 */
fun RelativeLayout.loadMultiPics(urls: Set<String>?): List<ImageView> {
    //图片间的间隙
    val pic_space = getResources().getDimension(R.dimen.statement_pic_space).toInt()

    val iamgeViews = ArrayList<ImageView>()

    var pic_width: Int
    var pic_height: Int
    when (urls!!.size) {
        1 -> {
            pic_width = ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.statement_pic1_margin).toInt() * 2
            pic_height = pic_width * 2 / 3
        }
        2 -> {
            pic_width = ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.statement_pic2_margin).toInt() * 2
            pic_height = pic_width * 2 / 3
        }
        3 -> {
            pic_width = (ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.statement_pic3_margin).toInt() * 2 - pic_space) / 2
            pic_height = pic_width * 2 / 3
        }
        4 -> {
            pic_width = (ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.statement_pic4_margin).toInt() * 2 - pic_space) / 2
            pic_height = pic_width * 2 / 3
        }
        else -> {
            pic_height = 0
            pic_width = pic_height
        }
    }
    if (urls!!.isNotEmpty()) {
        for (i in urls!!.indices) {
            var imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.visibility = View.INVISIBLE
            val layoutParams = RelativeLayout.LayoutParams(pic_width, pic_height)
            when (urls!!.size) {
                3, 4 -> if (i == 1) {
                    layoutParams.setMargins(pic_width + pic_space, 0, 0, 0)
                } else if (i == 3) {
                    layoutParams.setMargins(pic_width + pic_space, pic_height + pic_space, 0, 0)
                } else if (i == 2) {
                    if (urls!!.size == 3) {
                        layoutParams.setMargins(0, pic_height + pic_space, 0, 0)
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    } else {
                        layoutParams.setMargins(0, pic_height + pic_space, 0, 0)
                    }
                }
                2 -> if (i == 1) {
                    layoutParams.setMargins(0, pic_height + pic_space, 0, 0)
                }
            }
            imageView.layoutParams = layoutParams
            imageView.loadRoundImg(urls!!.elementAt(i))
            addView(imageView)
            iamgeViews.add(imageView)
        }
    }
    return iamgeViews
}

/**
 * Runs the zoom-in animation on one view and forwards only its end event to listener, which is
 * what lets loadMultiPics move on to the next view.
 */
fun zoominQueue(iamgeView: ImageView, listener: IAnimaListener) {
    iamgeView.startZoominAnima(object : IAnimaListenerAdapter() {
        override fun onAnimationEnd() {
            listener.onAnimationEnd();
        }
    })
}
