/*
 * Shows a static image while idle and an animated playing image while the shared Player plays a
 * list of Audio items. play swaps in the playing drawable, starts its animation, loads the list
 * into Player and installs a callback that forwards every event to the caller's PlayCallBack.
 * Completion, error and cancel each call stop, which halts the animation and restores the normal
 * drawable.
 */
package com.telrilio.english.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.telrilio.english.R
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBack
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player
import com.melmemex.utils.ViewUtils

class AnimationImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var normalDrawable: Drawable? = null

    private var playingDrawable: Drawable? = null

    var playCallBack: PlayCallBack? = null

    init {
        // Both drawables come from XML attributes, and the TypedArray is recycled right after
        // reading. The normal drawable is shown from the start.
        val array = context.obtainStyledAttributes(attrs, R.styleable.AnimationImageView)
        normalDrawable = array.getDrawable(R.styleable.AnimationImageView_anim_img_src_normal)
        playingDrawable = array.getDrawable(R.styleable.AnimationImageView_anim_img_src_playing)
        array.recycle()
        setImageDrawable(normalDrawable)
    }


    /**
     * Wraps the single item in a one-element list and delegates to the list overload.
     */
    fun play(audio: Audio, playCallBack: PlayCallBack? = null) {
        play(arrayListOf(audio), playCallBack)
    }

    /**
     * Only stores the drawable; the image on screen changes at the next play or stop.
     */
    fun setNormalDrawable(drawable: Drawable) {
        normalDrawable = drawable
    }

    fun setNormalDrawable(@DrawableRes drawableRes: Int) {
        normalDrawable = ContextCompat.getDrawable(context, drawableRes)
    }

    fun setPlayingDrawable(drawable: Drawable) {
        playingDrawable = drawable
    }

    fun setPlayingDrawable(@DrawableRes drawableRes: Int) {
        playingDrawable = ContextCompat.getDrawable(context, drawableRes)
    }

    fun play(audioList: List<Audio>?, playCallBack: PlayCallBack? = null) {
        setImageDrawable(playingDrawable)
        // The playing drawable is set first, and then the animation drawable is looked up on this
        // view; the safe call skips start when none is returned.
        val animationDrawable = ViewUtils.getAnimationDrawable(this)
        animationDrawable?.start()
        Player.getInstance().setPlayList(audioList)
        Player.getInstance().setPlayCallBack(object : PlayCallBackAdapter() {
            override fun onPlayStart(index: Int, audio: Audio?) {
                super.onPlayStart(index, audio)
                playCallBack?.onPlayStart(index, audio)
            }

            override fun onPlayEnd(index: Int, audio: Audio?) {
                super.onPlayEnd(index, audio)
                playCallBack?.onPlayEnd(index, audio)
            }

            // stop runs before the caller's onComplete, so the view is already back to its normal
            // image when the caller is told.
            override fun onComplete() {
                stop()
                playCallBack?.onComplete()
            }

            override fun onError(exception: Exception?) {
                super.onError(exception)
                stop()
                playCallBack?.onError(exception)
            }

            override fun onCancel() {
                super.onCancel()
                stop()
                playCallBack?.onCancel()
            }
        })

        Player.getInstance().play()
    }

    fun stop() {
        val animationDrawable = ViewUtils.getAnimationDrawable(this)
        animationDrawable?.stop()
        setImageDrawable(normalDrawable)
    }
}
