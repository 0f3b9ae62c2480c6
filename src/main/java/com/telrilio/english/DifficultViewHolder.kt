/*
 * Binds one Difficult item into a summary row: a title, a nested vertical list of that item's
 * sentences, and inspect and suggest texts with an image chosen by the item's type. init must run
 * before bind, since it fills the lateinit views and creates the nested adapter that bind feeds.
 * On each bind the row compares its own position with the group currently playing, and forwards
 * the child position and audio type to the nested adapter only when they match. Every type branch
 * sets or clears all three type-dependent views, so a recycled holder keeps nothing from its
 * previous item.
 */
package com.telrilio.english

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.english.module.lesson.bean.Difficult
import com.telrilio.english.module.lesson.bean.DifficultType
import com.telrilio.english.utils.asset
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

class DifficultViewHolder(@LayoutRes resId: Int, parent: ViewGroup?) : BaseViewHolder<Difficult>(resId, parent) {
    private lateinit var tv_title: TextView
    /**
     * Created once per holder in init and reused across binds; only its data and highlight fields
     * change per bind.
     */
    lateinit var difficultSentenceAdapter: DifficultSentenceAdapter
    private lateinit var list_difficult_sentence: RecyclerView
    private lateinit var tv_difficult_sentence: TextView
    private lateinit var tv_inspect_point: TextView
    private lateinit var tv_suggest_point: TextView
    private lateinit var iv_image: ImageView;

    override fun init(context: Context?) {
        super.init(context)
        tv_title = itemView.findViewById(R.id.tv_title)
        difficultSentenceAdapter = DifficultSentenceAdapter()
        list_difficult_sentence = itemView.findViewById(R.id.list_difficult_sentence)
        tv_difficult_sentence = itemView.findViewById(R.id.tv_difficult_sentence)
        tv_inspect_point = itemView.findViewById(R.id.tv_inspect_point)
        tv_suggest_point = itemView.findViewById(R.id.tv_suggest_point)
        iv_image = itemView.findViewById(R.id.iv_image)
        list_difficult_sentence.layoutManager = LinearLayoutManager(context)
        list_difficult_sentence.adapter = difficultSentenceAdapter
        // The divider spacing is 12dp converted to pixels for the current screen density.
        list_difficult_sentence.addItemDecoration(SimpleDivider(DisplayUtil.dip2px(context, 12f)))
    }

    fun bind(item: Difficult, position: Int, currentGroupPosition: Int, currentChildPosition: Int, audioType: Int) {
        super.bind(item, position)
        tv_title.text = item.difficultType.title
        val difficultSentenceList = item.difficultSentenceList
        // The sentence label shows only when the list is non-null and non-empty; the adapter still
        // receives the list either way.
        tv_difficult_sentence.switchVisible(!(null == difficultSentenceList || difficultSentenceList.isEmpty()))
        difficultSentenceAdapter.setData(difficultSentenceList)
        // Example: when currentGroupPosition is 2, the row at position 2 gets the real child
        // position and audio type, while the row at position 3 gets -12.
        if (currentGroupPosition == position) {
            difficultSentenceAdapter.currentChildPosition = currentChildPosition
            difficultSentenceAdapter.audioType = audioType
        } else {
            // this group is not the one being played, so no sentence is highlighted
            difficultSentenceAdapter.currentChildPosition = -12
        }
        // Runs after the highlight fields are set so the nested list redraws using this bind's
        // values.
        difficultSentenceAdapter.notifyDataChanged()

        // Each of the four known types shows its own texts and image; any other type clears both
        // texts and hides the image.
        when (item.difficultType) {
            DifficultType.VOICE_REPEAT -> {
                tv_inspect_point.text = context.getString(R.string.inspect_voice_repeat)
                tv_suggest_point.text = context.getString(R.string.suggest_voice_repeat)
                // Visibility is set again here because an earlier bind of this same holder may
                // have hidden the image.
                iv_image.switchVisible(true)
                iv_image.asset(R.drawable.ic_summary_voice_repeat)
            }
            DifficultType.VOICE_READ -> {
                tv_inspect_point.text = context.getString(R.string.inspect_voice_read)
                tv_suggest_point.text = context.getString(R.string.suggest_voice_read)
                iv_image.switchVisible(true)
                iv_image.asset(R.drawable.ic_summary_voice_read)
            }
            DifficultType.CHOICE_BLANK -> {
                tv_inspect_point.text = context.getString(R.string.inspect_choice_blank)
                tv_suggest_point.text = context.getString(R.string.suggest_choice_blank)
                iv_image.switchVisible(true)
                iv_image.asset(R.drawable.ic_summary_choice_blank)
            }
            DifficultType.CHOICE_AUDIO -> {
                tv_inspect_point.text = context.getString(R.string.inspect_choice_audio)
                tv_suggest_point.text = context.getString(R.string.suggest_choice_audio)
                iv_image.switchVisible(true)
                iv_image.asset(R.drawable.ic_summary_choice_audio)
            }
            else -> {
                tv_inspect_point.text = null
                tv_suggest_point.text = null
                iv_image.switchVisible(false)
            }
        }
    }
}
