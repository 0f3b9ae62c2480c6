/*
 * Shows the album cover as a circle and spins it while music plays. newInstance puts the album in
 * the arguments, and onViewCreated reads it back, loads the cover and starts spinning if
 * PlayManager reports playback. The public start, pause and stop methods drive the same animation
 * object. onDestroyView stops it and sets it to null, so later calls do nothing.
 */
package com.telrilio.english.music

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.utils.AlbumRotateAnimation
import com.melmemex.app.BaseFragment

import de.hdodenhof.circleimageview.CircleImageView

class PlayerAlbumFrag : BaseFragment() {

    private var rotateAnimation: AlbumRotateAnimation? = null
    private var mAlbum: Album? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_player_album
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val albumView = requireView().findViewById<CircleImageView>(R.id.album)
        // The animation is bound to this view's album image, so a new one is made each time the
        // view is created.
        rotateAnimation = AlbumRotateAnimation(albumView)

        mAlbum = arguments?.getParcelable("album")
        val options = RequestOptions()
            .transform(CircleCrop())
            .placeholder(R.drawable.bg_player_default_circle)
            .error(R.drawable.bg_player_default_circle)
            .dontAnimate()
        // CircleCrop rounds the bitmap itself; a null album or photo shows the default circle.
        Glide.with(this)
            .load(mAlbum?.albumInfo?.photo)
            .apply(options)
            .into(requireView().findViewById<CircleImageView>(R.id.album))

        // Covers the case where playback is already running when the view appears; later changes
        // must come through the start and pause methods.
        if (PlayManager.getInstance(context).isPlaying) {
            startRotateAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        stopRotateAnimation()
        // From now until the next onViewCreated, start, pause and stop do nothing because of their
        // null-safe calls.
        rotateAnimation = null
    }

    /**
     * 启动封面动画
     */
    fun startRotateAnimation() {
        rotateAnimation?.start()
    }

    /**
     * 暂停封面动画
     */
    fun pauseRotateAnimation() {
        rotateAnimation?.pause()
    }

    /**
     * 停止封面动画
     */
    fun stopRotateAnimation() {
        rotateAnimation?.stop()
    }

    companion object {
        fun newInstance(album: Album?) = PlayerAlbumFrag().apply {
            arguments = Bundle().apply {
                putParcelable("album", album)
            }
        }
    }
}
