/*
 * Lists the `LessonPagePacket` sentences under one difficult point. Holders get the highlight
 * positions and `audioType` when created; child position and `audioType` are passed again on every
 * bind.
 */
package com.telrilio.english

import android.view.ViewGroup
import com.telrilio.english.module.lesson.bean.LessonPagePacket
import com.melmemex.widget.BaseRecyclerAdapter

class DifficultSentenceAdapter : BaseRecyclerAdapter<LessonPagePacket, DifficultSentenceViewHolder>(){
    var currentGroupPosition = -1
    var currentChildPosition = -1
    var audioType :Int = 0
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): DifficultSentenceViewHolder {
        val viewHolder = DifficultSentenceViewHolder(R.layout.item_difficulty_sentence,parent)
        // These copies are made once per holder; `currentGroupPosition` is not passed on bind, so
        // a holder keeps the group value it was created with.
        viewHolder.currentGroupPosition =currentGroupPosition
        viewHolder.currentChildPosition =currentChildPosition
        viewHolder.audioType = audioType
        return viewHolder
    }

    override fun onViewHolderBind(holder: DifficultSentenceViewHolder?, position: Int) {
        // The adapter's current fields are passed, not the holder's copies from creation.
        holder?.run {
            val ele = getItem(position)
            bind(ele,position,this@DifficultSentenceAdapter.currentChildPosition,this@DifficultSentenceAdapter.audioType)
        }
    }
}
