/*
 * Fills one list row from an Album: the cover image, two text lines and a download control whose
 * enabled state, progress bar and icon follow the album's download status. init looks up the views
 * once and registers the download area for child clicks. bind runs for each item and sets every
 * view again, so nothing from an earlier item is left behind.
 */
package com.telrilio.english.music

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

class MusicViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<Album>(resId, parent) {

    private lateinit var iv_cover: ImageView
    private lateinit var tv_title: TextView
    private lateinit var tv_subtitle: TextView
    private lateinit var layout_download: View
    private lateinit var iv_download_state: ImageView
    private lateinit var download_progressBar: RoundProgressBar

    override fun init(context: Context?) {
        super.init(context)

        iv_cover = itemView.findViewById(R.id.iv_cover)
        tv_title = itemView.findViewById(R.id.tv_title)
        tv_subtitle = itemView.findViewById(R.id.tv_subtitle)
        layout_download = itemView.findViewById(R.id.layout_download)
        iv_download_state = itemView.findViewById(R.id.iv_download_state)
        download_progressBar = itemView.findViewById(R.id.download_progressBar)

        // Taps on the download area are reported as child item clicks; bind sets this area
        // disabled while the album is downloading or already downloaded.
        addOnChildItemClickListener(layout_download)
    }

    override fun bind(item: Album, position: Int) {
        super.bind(item, position)

        // The same drawable is used for the placeholder and the error image, so a null photo or a
        // failed load shows the same fallback; dontAnimate skips the fade-in.
        val options = RequestOptions()
            .placeholder(R.drawable.repeater_menu_fail_image)
            .error(R.drawable.repeater_menu_fail_image)
            .dontAnimate()

        Glide.with(context)
            .load(item.albumInfo?.photo)
            .apply(options)
            .into(iv_cover)

        // The heading shows albumInfo.sort and the subtitle shows albumInfo.title; if albumInfo is
        // null, both texts are set to null and show empty.
        tv_title.text = item.albumInfo?.sort

        tv_subtitle.text = item.albumInfo?.title

        // download status: 0 = not downloaded, 1 = downloading, 2 = downloaded
        when (item.downloadInfo?.downloadStatus) {
            // Downloading: the bar's max is 100, so progress counts as a percentage (40 fills
            // 40%). The icon is cleared so only the bar shows. The !! holds because the subject
            // was read as 1 from a non-null downloadInfo.
            1 -> {
                layout_download.isEnabled = false
                switchVisible(download_progressBar, true)
                download_progressBar.max = 100
                download_progressBar.progress = item.downloadInfo!!.progress
                iv_download_state.setImageDrawable(null)
            }
            // Downloaded: the control stays disabled and the success icon replaces the bar.
            2 -> {
                layout_download.isEnabled = false
                switchVisible(download_progressBar, false)
                iv_download_state.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_repeater_download_success))
            }
            0 -> {
                layout_download.isEnabled = true
                switchVisible(download_progressBar, false)
                iv_download_state.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_repeater_download))
            }
            else -> {
                layout_download.isEnabled = true
                switchVisible(download_progressBar, false)
                iv_download_state.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_repeater_download))
            }
        }
    }
}
