/*
 * Works like the Player-based image view, but is driven by the shared SimplePlayer instance and
 * its state events. play sets and prepares the list, then installs two listeners. On state 1 the
 * view switches to the playing drawable and starts its animation; every other state calls stop. On
 * completion the view calls stop before notifying the caller's OnCompletionListener. The view
 * reads the same AnimationImageView styleable attributes as the other view.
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
import com.telrilio.english.player.OnCompletionListener
import com.telrilio.english.player.SimplePlayer
import com.telrilio.english.player.SimplePlayerEventListener
import com.melmemex.utils.ViewUtils

class AnimationNewImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var normalDrawable: Drawable? = null

    private var playingDrawable: Drawable? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.AnimationImageView)
        normalDrawable = array.getDrawable(R.styleable.AnimationImageView_anim_img_src_normal)
        playingDrawable = array.getDrawable(R.styleable.AnimationImageView_anim_img_src_playing)
        array.recycle()
        setImageDrawable(normalDrawable)
    }


    fun play(audio: Audio, onCompletionListener: OnCompletionListener? = null) {
        play(arrayListOf(audio), onCompletionListener)
    }

    /**
     * Only stores the drawable; the shown image updates at the next state change or stop.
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

    fun play(audioList: List<Audio>?, onCompletionListener: OnCompletionListener? = null) {
        SimplePlayer.getInstance(context).apply {
            // The list is set and prepared before the listeners are attached and play is called,
            // all on the one shared SimplePlayer instance.
            setDataSource(audioList)
            prepareDataSource()
            setOnCompletionListener(object : OnCompletionListener {
                override fun onComplete() {
                    // The call is qualified because, inside apply and the listener object, an
                    // unqualified stop could resolve to a member of those receivers instead of
                    // this view.
                    this@AnimationNewImageView.stop()
                    onCompletionListener?.onComplete()
                }
            })
            setPlayerEventListener(object : SimplePlayerEventListener() {
                override fun onPlayerStateChanged(playerState: Int) {
                    super.onPlayerStateChanged(playerState)
                    // 1: playing
                    if (playerState == 1) {
                        setImageDrawable(playingDrawable)
                        val animationDrawable = ViewUtils.getAnimationDrawable(this@AnimationNewImageView)
                        animationDrawable?.start()
                    } else {
                        // Any state other than 1 reverts to the normal drawable, so the animation
                        // runs only while state 1 is reported.
                        this@AnimationNewImageView.stop()
                    }

                }
            })
            play()
        }
    }

    fun stop() {
        val animationDrawable = ViewUtils.getAnimationDrawable(this)
        animationDrawable?.stop()
        setImageDrawable(normalDrawable)
    }
}
