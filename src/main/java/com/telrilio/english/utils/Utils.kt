/*
 * Top-level helpers used across the app: Glide image loading onto ImageViews with placeholder,
 * error, crop and corner options; builders that add the current user's token and user id to web
 * page URLs; and wrappers that start view animations and pass start and end events to an
 * IAnimaListener. The helpers share no state. Each image helper builds its own RequestOptions, and
 * each URL helper reads the credentials from UserManager when it is called.
 */
package com.telrilio.english.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.common.MyApp
import com.telrilio.english.common.UserManager

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Both null and false map to 0, and only true gives 1.
 */
fun Boolean?.toInt() = if (this == true) 1 else 0

/**
 * Any value other than 1 yields false, including null, 0 and 2, so toInt followed by toBoolean
 * round-trips.
 */
fun Int?.toBoolean() = this == 1

fun ImageView.loadHeadImg(url: String?) {
    // The same default head drawable covers both loading and failure, and dontAnimate skips
    // Glide's transition.
    val requestOptions = RequestOptions().transform(CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.default_head_img).error(R.drawable.default_head_img)
        .dontAnimate()
    Glide.with(this).load(url).apply(requestOptions).into(this)
}

fun ImageView.loadImage(url: String?, placeholderId: Int? = R.drawable.course_fail_image) {
    val requestOptions = RequestOptions()
        .transform(CenterCrop())
    // Passing null sets neither a placeholder nor an error drawable.
    if (placeholderId != null) {
        requestOptions.placeholder(placeholderId).error(placeholderId)
    }
    Glide.with(this).load(url).apply(requestOptions).into(this)
}

fun ImageView.loadRoundImg(url: String?, placeholderId: Int = R.drawable.course_fail_image) {
    // The corner radius is a dimen in pixels, truncated to Int when the RoundedCorners is built.
    val radius = context.resources.getDimension(R.dimen.image_corner)
    val requestOptions = RequestOptions()
        .error(placeholderId)
    val jpCorners = RoundedCorners(radius.toInt())
    // A null or blank url never reaches Glide and always shows course_fail_image, so placeholderId
    // only takes effect as the error image.
    if (url.isNullOrBlank()) {
        this.setImageResource(R.drawable.course_fail_image)
    } else {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image.
        Glide.with(context).load(url).apply(
            requestOptions
                .transforms(CenterCrop(), jpCorners)
        ).into(this)
    }


}


/**
 * roundRadius is already in pixels; loadRoundImage converts a dimen resource into this value.
 */
fun ImageView.loadRound(
    url: String?,
    placeholderId: Int? = R.drawable.course_fail_image,
    roundRadius: Int
) {
    val requestOptions = RequestOptions()
    if (null != placeholderId) {
        requestOptions.placeholder(placeholderId).error(placeholderId)
    }
    val jpCorners = RoundedCorners(roundRadius)
    Glide.with(context).load(url).apply(
        requestOptions.transform(CenterCrop(), jpCorners)
    ).into(this)
}

/**
 * This overload takes a URL string; the overload below takes a drawable resource id and applies
 * the same options.
 */
fun ImageView.asset(
    url: String?,
    placeholderId: Int = R.drawable.summary_fail_image
) {
    val requestOptions = RequestOptions().error(placeholderId).placeholder(placeholderId)
    Glide.with(context).load(url).apply(requestOptions.transforms(CenterCrop())).into(this)
}

fun ImageView.asset(
    @DrawableRes drawableRes: Int?,
    placeholderId: Int = R.drawable.summary_fail_image
) {
    val requestOptions = RequestOptions().error(placeholderId).placeholder(placeholderId)
    Glide.with(context).load(drawableRes).apply(requestOptions.transforms(CenterCrop()))
        .into(this)
}

fun ImageView.loadPoster(
    url: String? = null,
    placeholderId: Int = R.drawable.ic_default_poster
) {
    val requestOptions = RequestOptions().error(placeholderId).placeholder(placeholderId)
    // A null url is replaced by an empty string before loading.
    Glide.with(context).load(url ?: "").apply(requestOptions.transforms(CenterCrop())).into(this)
}

fun ImageView.loadMiniProgram(
    url: String?,
    placeholderId: Int = R.drawable.ic_default_miniprogram
) {
    val requestOptions = RequestOptions().error(placeholderId).placeholder(placeholderId)
    Glide.with(context).load(url).apply(requestOptions.transform(CenterCrop())).into(this)
}

fun ImageView.loadRoundImage(
    url: String?,
    placeholderId: Int? = R.drawable.banner_fail_image,
    @DimenRes roundRadius: Int
) {
    // getDimension returns pixels as a Float, and toInt truncates, so 8.75 becomes 8.
    loadRound(url, placeholderId, context.resources.getDimension(roundRadius).toInt())
}

/**
 * Returns an unfinished request with no target; the caller must call into. The corner margin is 0.
 */
fun loadTransform(
    context: Context,
    @DrawableRes placeholderId: Int,
    radius: Float
): RequestBuilder<Drawable> {
    return Glide.with(context)
        .load(placeholderId)
        .apply(
            RequestOptions()
                .transform(RoundedCornersTransformation((radius).toInt(), 0))
        )
}

/**
 * Always adds '?', so it expects a URL that has no query yet.
 */
fun String.appendToken() = this + "?token=" + UserManager.getToken(MyApp.getInstance())

fun String.appendUserId() = this + "?userid=" + UserManager.getUserId(MyApp.getInstance())

/**
 * Null or empty input returns null instead of a URL carrying only the parameters.
 */
fun String?.appendTokenAndUserId() = if (this.isNullOrEmpty()) null else {
    this + "?token=" + UserManager.getToken(MyApp.getInstance()) + "&userid=" + UserManager.getUserId(
        MyApp.getInstance()
    )
}

/**
 * Unlike the string helpers, appendQueryParameter encodes the values.
 */
fun Uri.Builder.appendTokenAndUserId(): Uri.Builder {
    return this.appendQueryParameter("token", UserManager.getToken(MyApp.getInstance()))
        .appendQueryParameter("userid", UserManager.getUserId(MyApp.getInstance()))
}

fun getBuyLessonUrl(): String {
    // encodedPath keeps the constant as is, so the result reads BUY_LESSON?token=…&userid=….
    val builder = Uri.Builder().encodedPath(Constant.StaticHtml.BUY_LESSON)
        .appendTokenAndUserId().toString()
    return builder
}

fun getHalfYearBuyLessonUrl(): String {
    val builder = Uri.Builder().encodedPath(Constant.StaticHtml.BUY_HALF_YEAR)
        .appendTokenAndUserId().toString()
    return builder
}

/**
 * A null or empty packageId falls back to "1", and the result is never null.
 */
fun getSevenDiscountPath(packageId: String?): String? {
    return Uri.Builder().encodedPath(Constant.StaticHtml.SEVEN_DISCOUNT)
        .appendTokenAndUserId().run {
            if (packageId.isNullOrEmpty()) {
                this.appendQueryParameter("packageId", 1.toString())
            } else {
                this.appendQueryParameter("packageId", packageId.toString())
            }
            this.build()
        }.toString()
}

/**
 * Uses '&' when a query exists, else '?': "a?b=2" with 5 gives "a?b=2&activity_id=5&app=1", and
 * "a" with null gives "a?app=1".
 */
fun String.appendGroupMiniAppParam(activityId: Int?): String {
    return if (null != activityId) {
        if (contains("?")) {
            this + "&activity_id=$activityId&app=1"
        } else {
            this + "?activity_id=$activityId&app=1"
        }
    } else {
        if (this.contains("?")) {
            this + "&app=1"
        } else {
            this + "?app=1"
        }
    }
}

/**
 * 放大的效果
 */
fun View.startZoominAnima(listener: IAnimaListener? = null, needFillAfter: Boolean = true) {
    // The animation is loaded with the application context from the utilcode Utils.
    val animation = AnimationUtils.loadAnimation(Utils.getApp(), R.anim.anim_zoom_in)
    this.startAnimation(animation)
    // When true, the view stays in the animation's final state; when false, it reverts once the
    // animation ends.
    animation.fillAfter = needFillAfter
    animation.setAnimationListener(object : Animation.AnimationListener {
        // Repeat events are not forwarded to the listener.
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            listener?.onAnimationEnd()
        }

        override fun onAnimationStart(animation: Animation) {
            listener?.onAnimationStart()
        }

    })
}

/**
 * A TextView receiver resolves to this overload, which uses the score zoom animation and always
 * keeps the final state.
 */
fun TextView.startZoominAnima(listener: IAnimaListener? = null) {
    val animation = AnimationUtils.loadAnimation(Utils.getApp(), R.anim.anim_zoom_in_score)
    this.startAnimation(animation)
    animation.fillAfter = true
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            listener?.onAnimationEnd()
        }

        override fun onAnimationStart(animation: Animation) {
            listener?.onAnimationStart()
        }

    })
}

fun View.startAlphainAnima(listener: IAnimaListener? = null) {
    val animation = AnimationUtils.loadAnimation(Utils.getApp(), R.anim.anim_alpha_in)
    // The listener is attached before startAnimation.
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            listener?.onAnimationEnd()
        }

        override fun onAnimationStart(animation: Animation) {
            listener?.onAnimationStart()
        }

    })
    this.startAnimation(animation)
}

/**
 * 根据bitmap 和图片的高
 *
 */
fun getPicHeight(bitmap: Bitmap): Int {
    val w = bitmap.width
    val h = bitmap.height
    // Scales the height to the screen width while keeping the aspect ratio: a 400×300 bitmap on a
    // 1080-wide screen gives 1080*300/400 = 810. Multiplying before dividing keeps integer
    // precision, and a width of 0 throws ArithmeticException.
    return ScreenUtils.getScreenWidth() * h / w
}

/**
 * 返回分钟数
 *
 */
fun getStudyTime(time: Long): Long {
    // Converts seconds to whole minutes: 0 or less gives 0, 1 to 59 rounds up to 1, and 125
    // truncates to 2.
    val studyTime = if (time > 0) {
        if (time >= 60) {
            time / 60
        } else {
            1L
        }
    } else {
        0
    }
    return studyTime
}
