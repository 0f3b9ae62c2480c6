/*
 * Binds Album items to rows inflated from item_music_list, each held in a MusicViewHolder.
 */
package com.telrilio.english.music

import android.view.ViewGroup

import com.telrilio.english.R
import com.melmemex.widget.BaseRecyclerAdapter

class MusicAdapter : BaseRecyclerAdapter<Album, MusicViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): MusicViewHolder {
        return MusicViewHolder(R.layout.item_music_list, parent)
    }
}
