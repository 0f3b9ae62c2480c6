/*
 * Renders one Record row in either selection mode or playback mode. init looks up the child views
 * once, and bind fills them each time the row is reused. Both branches set the visibility of the
 * check box and of the play button, so a recycled row does not keep its previous mode.
 */
package com.telrilio.english.music

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.blankj.utilcode.util.TimeUtils
import com.telrilio.english.R
import com.telrilio.english.player.Player
import com.melmemex.widget.BaseViewHolder

import java.text.SimpleDateFormat

/**
 * 播放记录 ViewHolder
 */
class RecordViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<Record>(resId, parent) {
    private lateinit var check: CheckBox
    private lateinit var name: TextView
    private lateinit var type: TextView
    private lateinit var time: TextView
    private lateinit var playBtn: PlayerButton

    override fun init(context: Context?) {
        super.init(context)
        check = itemView.findViewById(R.id.check)
        name = itemView.findViewById(R.id.name)
        type = itemView.findViewById(R.id.type)
        time = itemView.findViewById(R.id.time)
        playBtn = itemView.findViewById(R.id.playerbtn)
    }

    fun bind(data: Record?, position: Int, isEdit: Boolean, playingId: Long) {
        super.bind(data, position)
        name.text = data?.course_type
        type.text = CourseUtil.getTypeById(data?.course_type_id ?: 0)
        // The record id is formatted as a millisecond timestamp, so a null record shows time zero.
        time.text = TimeUtils.millis2String(data?.id ?: 0, SimpleDateFormat("yyyy-MM-dd HH:mm"))
        if (isEdit) {
            check.visibility = View.VISIBLE
            check.isChecked = data?.isChecked ?: false
            playBtn.visibility = View.GONE
        } else {
            check.visibility = View.GONE
            playBtn.visibility = View.VISIBLE
            // Only the row whose id matches playingId takes its max and progress from the shared
            // Player before togglePlay runs. Every other row is only reset, so a recycled button
            // shows no stale progress.
            if (data?.id == playingId) {
                playBtn.reset()

                playBtn.max = Player.getInstance().duration
                playBtn.progress = Player.getInstance().position
                playBtn.state = 0
                playBtn.togglePlay()

            } else {
                playBtn.reset()
            }
        }

        // Registers both child views for item child click callbacks on every bind, in either mode.
        addOnChildItemClickListener(check)
        addOnChildItemClickListener(playBtn)
    }

}
