/*
 * Turns an image view into a play button for one audio file through the shared Player instance,
 * switching between a static image and an animated drawable. setData stores the URL, registers a
 * fresh CommonListener on Player and starts playback. CommonListener starts the animation when
 * index 0 begins. When the matching path ends, it restores the static image and, if hiding is
 * enabled, zooms the view out before reporting onFinish. cancel, pause and resume drive Player
 * directly and swap the image to match.
 */
package com.telrilio.english.widget

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.R
import com.telrilio.english.player.Audio
import com.telrilio.english.player.PlayCallBackAdapter
import com.telrilio.english.player.Player

class NormalAudioPlayerView @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
  : AppCompatImageView(context, attributeSet, defStyleAttr) {

  var mListener: AudioPlayerViewListener? = null

  private var mNormalImgRes: Int = 0
  private var mActiveImgRes: Int = 0

  // Read from attribute index 0, defaulting to true when the attribute is absent.
  private var mNeedHide = true

  private val mOnClick: PlayingOnClick
  private var mCurUrl: String = ""

  init {
    if (attributeSet != null) {
      val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AudioPlayer)
      // Missing attributes yield 0 for both images, and that is also their value when no
      // AttributeSet is given.
      mNormalImgRes = typedArray.getResourceId(2, 0)
      mActiveImgRes = typedArray.getResourceId(1, 0)
      mNeedHide = typedArray.getBoolean(0, true)
      typedArray.recycle()
    }
    mOnClick = PlayingOnClick()
    setImageResource(mNormalImgRes)
    setOnClickListener(mOnClick)
  }

  fun setData(url: String, liestener: AudioPlayerViewListener? = null) {
    mCurUrl = url
    mListener = liestener
    // A new callback is registered on every call, before play is requested.
    Player.getInstance().setPlayCallBack(CommonListener())
    Player.getInstance().play(Audio.fromFile(mCurUrl))
  }

  fun cancel() {
    setImageResource(mNormalImgRes)
    Player.getInstance().cancel()
  }

  fun pause() {
    setImageResource(mNormalImgRes)
    Player.getInstance().pause()
  }

  fun resume() {
    // The active resource must inflate to an AnimationDrawable, or the cast on the next line
    // throws.
    setImageResource(mActiveImgRes)
    (drawable as AnimationDrawable).start()
    Player.getInstance().play()
  }


  inner class CommonListener : PlayCallBackAdapter() {

    /**
     * Only index 0 switches to the animated image and reports onStart; other indexes are ignored.
     */
    override fun onPlayStart(index: Int, audio: Audio?) {
      when (index) {
        0 -> {
          setImageResource(mActiveImgRes)
          (drawable as AnimationDrawable).start()
          mListener?.onStart(mCurUrl)
        }
      }
    }

    override fun onPlayEnd(index: Int, audio: Audio?) {
      // End events for a different path, or with a null audio, are ignored because mCurUrl is
      // never null.
      if (audio?.path == mCurUrl) {
        setImageResource(mNormalImgRes)
        if (mNeedHide) {
          // The 500 ms zoom-out plays once, and onFinish fires only after the animator ends.
          YoYo.with(Techniques.ZoomOut).duration(500)
              .repeat(0)
              .onEnd(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator) {
                  mListener?.onFinish(mCurUrl)
                }
              })
              .playOn(this@NormalAudioPlayerView)
        } else {
          mListener?.onFinish(mCurUrl)
        }
      }
    }

  }

  inner class PlayingOnClick : OnClickListener {

    /**
     * A tap never calls Player; it only reports onStart with the stored URL, which is empty before
     * setData.
     */
    override fun onClick(v: View) {
      mListener?.onStart(mCurUrl)
    }
  }

  interface AudioPlayerViewListener {
    fun onStart(url: String)
    fun onFinish(url: String)
  }
}
