/*
 * A TextureView that scales its video to cover the whole view, cropping whatever overflows, once
 * the frame size is given through setWH.
 */
package com.telrilio.english.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.TextureView

class CenterCropTextureView : TextureView {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    /**
     * the actual size of the video frame
     */
    private var mVideoWidth = 0f
    private var mVideoHeight = 0f
    private var mScaleType: ScaleType? = null

    /**
     * The transform reads the view's current width and height, so it matches the view size at the
     * time of this call.
     */
    fun setWH(mVideoWidth: Float, mVideoHeight: Float) {
        this.mVideoWidth = mVideoWidth
        this.mVideoHeight = mVideoHeight
        updateTextureViewSize()
    }

    enum class ScaleType {
        CENTER_CROP, TOP, BOTTOM
    }

    private fun initView() {
        setScaleType(ScaleType.CENTER_CROP)
    }

    fun setScaleType(scaleType: ScaleType) {
        mScaleType = scaleType
    }

    // scale the video to fill the view, cropping the overflow around the center
    private fun updateTextureViewSize() {
        val scaleX = width / mVideoWidth
        val scaleY = height / mVideoHeight
        val matrix = Matrix()
        // preScale undoes the stretch to view size, preTranslate centers the frame, and postScale
        // then grows it about the view center by the larger ratio. For example, a 1920x1080 video
        // in a 1080x1920 view gets scale 1.78 and shows as about 3413x1920, cropping the sides.
        val maxScale = Math.max(scaleX, scaleY)
        matrix.preTranslate((width - mVideoWidth) / 2, (height - mVideoHeight) / 2)
        matrix.preScale(mVideoWidth / width, mVideoHeight / height)
        matrix.postScale(maxScale, maxScale, (width / 2).toFloat(), (height / 2).toFloat())
        setTransform(matrix)
    }
}
