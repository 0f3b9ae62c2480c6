/*
 * Fills a word-book check-in share poster with user and book data, using a layout inflated once at
 * construction. The child views are looked up eagerly, so later calls only update them. Callers
 * run init with the share data, call setQcodeImage with a bitmap, then read back the root view,
 * the poster image view or the QR drawable.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.word.bean.WordBookProgress
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.utils.loadHeadImg
import com.telrilio.english.utils.loadRoundImage
import com.melmemex.utils.DataFormatUtil

class WordBookSharePosterViewHolder (context : Context) {

    /**
     * Inflated with a null parent, so this class never attaches the view anywhere.
     */
    private val sharePosterView: View = LayoutInflater.from(context).inflate(R.layout.layout_wordbook_checkin_share, null)

    //书籍信息(课本名称,课本封面)
    private val tv_wordbook_name: TextView = sharePosterView.findViewById(R.id.tv_wordbook_name)
    private val iv_wordbook_cover: ImageView = sharePosterView.findViewById(R.id.iv_wordbook_cover)

    //二维码
    private val iv_qrcode: ImageView = sharePosterView.findViewById(R.id.iv_qrcode)
    //用户头像
    private val iv_avatar: ImageView = sharePosterView.findViewById(R.id.iv_avatar)
    //最终海报图片
    private val iv_poster: ImageView = sharePosterView.findViewById(R.id.iv_poster)

    /**
     * Every argument may be null; a missing value passes null into the loaders and into the title
     * text.
     */
    fun  init(shareData: ResultShareData?, wordbookInfo: WordbookInfo?, wordBookProgress: WordBookProgress?) {
        val avatar = shareData?.userInfo?.avatar
        iv_avatar.loadHeadImg(avatar)
        tv_wordbook_name.text = wordbookInfo?.title
        iv_wordbook_cover.loadRoundImage(wordbookInfo?.photo, null, R.dimen.corner_word_book_cover)
        // A missing finishDate is formatted as 0L instead of being skipped, so this sentence is
        // always filled in.
        sharePosterView.findViewById<TextView>(R.id.tv_has_learned_text).text =
                "我于${DataFormatUtil.formatUnixTime(wordBookProgress?.finishDate?:0L, "yyyy年MM月dd日")}完成"
    }

    fun  getPosterImageView () = iv_poster

    fun  getPosterView () = sharePosterView

    /**
     * Replaces whatever image the QR view held before.
     */
    fun  setQcodeImage (bitmap : Bitmap) = iv_qrcode.setImageBitmap(bitmap)

    fun  getQcodeImage () : Drawable? = iv_qrcode.drawable
}
