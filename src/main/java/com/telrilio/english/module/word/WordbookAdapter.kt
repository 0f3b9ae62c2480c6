/*
 * Lists wordbooks in a recycler view in one of two modes chosen by isChangePlan. Plan-change mode
 * uses its own row layout and a start-study button, while normal mode shows study counts. The
 * adapter hands each row its entity plus the shared selectWordBookInfo and the mode flag. From
 * these the holder derives a status label, the label's background, a selection marker and the
 * button's visibility. A new selectWordBookInfo is only reflected in rows as they are next bound.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.telrilio.english.R
import com.telrilio.english.module.word.bean.WordbookEntity
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.utils.loadRoundImage
import com.telrilio.english.utils.toBoolean
import com.jiongbull.jlog.JLog
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * selectWordBookInfo is compared by equality with each row's wordBookInfo. isChangePlan is fixed
 * at construction and picks both the row layout and the bind behaviour.
 */
class WordbookAdapter(
        var selectWordBookInfo: WordbookInfo? = null,
        val isChangePlan: Boolean = false
) : BaseRecyclerAdapter<WordbookEntity, WordbookAdapter.WordbookViewHolder>() {

    /**
     * viewType is ignored, so every row uses the single layout for the adapter's mode.
     */
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): WordbookViewHolder {
        return WordbookViewHolder(
                if (isChangePlan) {
                    R.layout.item_my_wordbook
                } else {
                    R.layout.item_wordbook
                }, parent)
    }


    override fun onViewHolderBind(holder: WordbookViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, selectWordBookInfo, isChangePlan)

    }

    class WordbookViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<WordbookEntity>(resId, parent) {
        private lateinit var iv_wordbook_cover: ImageView
        private lateinit var iv_select_wordbook: ImageView
        /**
         * Nullable because the button is looked up by id and may be absent from a layout; every
         * use goes through a null-safe call.
         */
        private var btn_start_study: TextView? = null
        private lateinit var tv_wordbook_word_num: TextView
        private lateinit var tv_wordbook_name: TextView
        private lateinit var tv_learned_status: TextView
        private lateinit var tv_study_num: TextView
        override fun init(context: Context?) {
            super.init(context)
            tv_learned_status = itemView.findViewById(R.id.tv_learned_status)
            tv_wordbook_name = itemView.findViewById(R.id.tv_wordbook_name)
            tv_wordbook_word_num = itemView.findViewById(R.id.tv_wordbook_word_num)
            iv_wordbook_cover = itemView.findViewById(R.id.iv_wordbook_cover)
            iv_select_wordbook = itemView.findViewById(R.id.iv_select_wordbook)
            btn_start_study = itemView.findViewById(R.id.btn_start_study)
            tv_study_num = itemView.findViewById(R.id.tv_study_num)
            // Start-study button clicks are registered with the base holder's child item click
            // listeners rather than handled in this class.
            btn_start_study?.let { addOnChildItemClickListener(it) }
        }

        fun bind(item: WordbookEntity?, position: Int, selectWordBookInfo: WordbookInfo?, isChangePlan: Boolean) {
            super.bind(item, position)
            // status comes from the row's studyStatus, which may be null; only JOIN_STUDY and
            // FINISHED get a visible label below.
            val status = WordbookStatus.parse(item?.wordbookStatusInfo?.studyStatus)
            val integer = item?.wordbookStatusInfo?.studyStatus
            JLog.e("WordbookViewHolder", "position:$position,value:$integer")

            val wordBookInfo = item?.wordBookInfo
            tv_wordbook_name.text = wordBookInfo?.title
            iv_wordbook_cover.loadRoundImage(wordBookInfo?.photo,
                    R.drawable.wordbook_fail_image, roundRadius = R.dimen.corner_word_book_cover)
            // A missing word count shows as 0个词.
            tv_wordbook_word_num.text = "${wordBookInfo?.word_num ?: 0}个词"
            //是否正在学
            val isStudying = item?.wordbookStatusInfo?.isCurrent?.toBoolean() ?: false
            // The studying text overrides the status name; for example, a FINISHED book that is
            // current shows 学习中.
            tv_learned_status.text = if (isStudying) "学习中" else status.displayName
            //根据不同状态显示不同背景
            when (status) {
                WordbookStatus.JOIN_STUDY -> {
                    tv_learned_status.switchVisible(true)
                    if (isStudying) {
                        ViewCompat.setBackground(tv_learned_status,
                                ContextCompat.getDrawable(context,
                                        R.drawable.bg_wordbook_label_learning))
                    } else {
                        ViewCompat.setBackground(tv_learned_status,
                                ContextCompat.getDrawable(context,
                                        R.drawable.bg_wordbook_label_join))
                    }
                }
                WordbookStatus.FINISHED -> {
                    tv_learned_status.switchVisible(true)
                    if (isStudying) {
                        ViewCompat.setBackground(tv_learned_status,
                                ContextCompat.getDrawable(context,
                                        R.drawable.bg_wordbook_label_learning))
                    } else {
                        ViewCompat.setBackground(tv_learned_status,
                                ContextCompat.getDrawable(context,
                                        R.drawable.bg_wordbook_label_finished))
                    }
                }
                else -> {
                    tv_learned_status.switchVisible(false)
                    ViewCompat.setBackground(tv_learned_status, null)
                }
            }

            // The non-null check stops a row with a null wordBookInfo from matching when nothing
            // is selected, since null == null is true.
            val isSelect = selectWordBookInfo != null && item?.wordBookInfo == selectWordBookInfo
            // The button shows only for the selected book when it is joined or finished and not
            // current. For example, selected, FINISHED and isCurrent false gives true, while
            // isCurrent true gives false.
            val showAddBtn = if (selectWordBookInfo == null) false else when (status) {
                WordbookStatus.JOIN_STUDY, WordbookStatus.FINISHED -> item?.wordBookInfo == selectWordBookInfo && !isStudying
                else -> false
            }

            // The study count is hidden in plan-change mode and shown otherwise.
            tv_study_num.switchVisible(!isChangePlan)

            // Plan-change mode only toggles the button. Normal mode fills the study count, showing
            // 0 when studyTime is missing.
            if (isChangePlan) {
                btn_start_study?.let { it.changeVisible(showAddBtn) }
            } else {
                tv_study_num.text = "学习次数：${item?.wordBookInfo?.studyTime
                        ?: 0}"
            }
            // The selection marker follows isSelect in both modes.
            iv_select_wordbook.changeVisible(isSelect)
        }


    }

}
