/*
 * Builds an invite share picture offscreen and saves it as a PNG file. The constructor inflates
 * the layout, fills the learning-days text and QR code from data, and sizes the share area from
 * the background bitmap. createImage then forces measure and layout and loads the avatar with
 * Glide. On success or failure of that load, it renders the whole view into a bitmap, saves it,
 * and hands the file path to the caller.
 */
package com.telrilio.english.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.telrilio.english.R
import com.telrilio.english.common.Constant
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.utils.QRCodeUtil
import com.telrilio.english.utils.getPicHeight

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 邀请分享界面
 */
class ShareViewInvite(context: Context, val data: ResultShareData)
    : FrameLayout(context) {


    init {
        init()
    }

    lateinit var mLayoutShare: RelativeLayout
    lateinit var mIvBg: ImageView
    lateinit var mIvAvatar: CircleImageView
    lateinit var mTvLength: TextView
    lateinit var mIvCode: ImageView
    var mPicHeight = 0

    private fun init() {
        // Passing this as the root attaches the inflated layout inside this FrameLayout, so the
        // findViewById calls below search it.
        val view = View.inflate(context, R.layout.pic_invite_share, this)
        mLayoutShare = view.findViewById(R.id.layout_share)
        mIvBg = view.findViewById(R.id.iv_bg)
        mIvAvatar = view.findViewById(R.id.iv_avatar)
        mTvLength = view.findViewById(R.id.tv_legnth)
        mIvCode = view.findViewById(R.id.iv_qrcode)
        // When learningDaysInfo is null, the text shows 0 days instead of failing.
        mTvLength.text = context.getString(R.string.share_invite_legnth, data.learningDaysInfo?.number ?: 0)
        mIvCode.setImageBitmap(QRCodeUtil.createQRImage(data.userShareQrcodeInfo?.qrcode_url, ConvertUtils.dp2px(80f), ConvertUtils.dp2px(80f), null, null))

        mIvBg.setImageResource(R.drawable.bg_share_invite)
        // Decoded only to read its size for the share area height; the ImageView loads the
        // resource on its own, so this bitmap is recycled once the height is taken.
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_share_invite)

        val param = mLayoutShare.layoutParams
        mPicHeight = bitmap.getPicHeight()
        param.height = mPicHeight
        mLayoutShare.layoutParams = param
        bitmap.recycle()
    }


    fun createImage(onSaveImageSuccess: (String) -> Unit) {
        val width = ScreenUtils.getScreenWidth()
        // Measure and layout give the view a width and height of its own. onSaveBitmap sizes its
        // bitmap from these, and createBitmap rejects a zero size.
        measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mPicHeight, View.MeasureSpec.EXACTLY)
        )
        layout(0, 0, width, mPicHeight)

        val options = RequestOptions()
                .placeholder(R.drawable.default_head_img)
                .error(R.drawable.default_head_img)
        // Both onResourceReady and onLoadFailed set the avatar and then save, so the picture is
        // written with either the real avatar or the error drawable.
        Glide.with(this).load(data.userInfo?.avatar).apply(options)
                .into(object : CustomViewTarget<ImageView, Drawable>(mIvAvatar) {

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        mIvAvatar.setImageDrawable(resource)
                        onSaveBitmap(onSaveImageSuccess)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        mIvAvatar.setImageDrawable(errorDrawable)
                        onSaveBitmap(onSaveImageSuccess)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                    }
                })
    }

    private fun onSaveBitmap(onSaveImageSuccess: (String) -> Unit) {
        // Draws every child at its laid-out position onto an ARGB_8888 bitmap the size of the
        // view.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(canvas)

        // The file name is the current time in milliseconds. The caller receives this path if
        // saving succeeds, or an empty string if it fails.
        val path = Constant.DIR_SHARE + System.currentTimeMillis() + ".png"
        val isSuccess = ImageUtils.save(bitmap, path, Bitmap.CompressFormat.PNG, true)
        if (isSuccess) {
            onSaveImageSuccess(path)
        } else {
            onSaveImageSuccess("")
        }
    }

}
