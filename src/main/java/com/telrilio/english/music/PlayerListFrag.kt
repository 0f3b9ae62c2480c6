/*
 * Shows an album's songs in a four-column grid, marks the current song and passes taps to a host
 * that implements OnSelectListener. The album comes from the arguments set by newInstance.
 * setPlayingItem may be called before initLogic builds the adapter. In that case the song is kept
 * in mCurSong and used as the first mark; otherwise the adapter is updated and redrawn.
 */
package com.telrilio.english.music

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrilio.english.R
import com.melmemex.app.BaseFragment

class PlayerListFrag : BaseFragment() {

    var mCallback: OnSelectListener? = null
    internal var mAlbum: Album? = null
    lateinit var mSongList: List<Song>
    internal var mAdapter: PlayerAdapter? = null
    var mCurSong: Song? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_player_list
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Only a host that implements OnSelectListener is attached here; otherwise mCallback keeps
        // its earlier value and taps may go nowhere.
        if (context is OnSelectListener) {
            mCallback = context
        }
    }

    override fun initLogic() {
        mAlbum = arguments?.getParcelable("album")
        // A null album or song list gives an empty list, which leaves the grid empty.
        mSongList = mAlbum?.songList?: emptyList()

        // A song stored earlier by setPlayingItem comes first; otherwise the first song is marked.
        // For an empty list nothing is marked.
        var curItem: Song? = null
        if (mCurSong == null) {
            if (mSongList.isNotEmpty()) {
                curItem = mSongList[0]
            }
        } else {
            curItem = mCurSong
        }

        mAdapter = PlayerAdapter(context, mSongList, curItem)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        ItemClickSupport.addTo(requireView().findViewById(R.id.recyclerView))
            .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {

                override fun onItemClicked(recyclerView: RecyclerView, view: View, position: Int) {
                    // Negative positions are dropped, so onSelect only receives an index of zero
                    // or more into mSongList.
                    if (position >= 0) {
                        mCallback?.onSelect(position)
                    }
                }
            })
    }

    /**
     * This returns null until initLogic has made the adapter, even if setPlayingItem already
     * stored a song in mCurSong.
     */
    fun getCurSong(): Song? {
        return mAdapter?.getPlayingItem()
    }

    fun setPlayingItem(song: Song) {
        val adapter = mAdapter
        if (adapter == null) {
            mCurSong = song
        } else {
            adapter.mPlayingItem = song
            // A full refresh redraws both the previously marked row and the new one.
            adapter.notifyDataSetChanged()
        }
    }

    interface OnSelectListener {
        fun onSelect(position: Int)
    }

    companion object {

        fun newInstance(album: Album?): PlayerListFrag {
            return PlayerListFrag().apply {
                arguments = Bundle().apply {
                    putParcelable("album", album)
                }
            }
        }
    }
}
