/*
 * Shows a question's two texts in a bottom sheet and plays its audio on demand. newInstance packs
 * the audio list and both strings into the arguments under "audios", "cn" and "en". onViewCreated
 * reads them back, fills the two text views and shows the play button only when there is audio. A
 * tap pauses the shared Player if it is playing, and otherwise passes the list to the button to
 * play. onDestroyView cancels the Player.
 */
package com.telrilio.english

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telrilio.english.player.Audio
import com.telrilio.english.player.Player
import com.telrilio.english.widget.AnimationImageView

/**
 * The original text of a real-exam question (English and Chinese) in a bottom sheet, with its
 * audio played and paused through the shared Player.
 */
class ListenBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(audios: List<Audio>?, cn: String?, en: String?) = ListenBottomSheetDialogFragment().apply {
            arguments = Bundle().apply {
                // Copied into an ArrayList because the bundle call needs one; a null list stays
                // null.
                putParcelableArrayList("audios", audios?.let { ArrayList(it) })
                putString("cn", cn)
                putString("en", en)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_listen_origin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_en).text = arguments?.getString("en")
        view.findViewById<TextView>(R.id.tv_cn).text = arguments?.getString("cn")
        val audios = arguments?.getParcelableArrayList<Audio>("audios")
        val ivPlay = view.findViewById<AnimationImageView>(R.id.iv_play)
        // The button is shown only when the list is non-null and non-empty, so a tap never reaches
        // play without audio.
        ivPlay.visibility = if (audios.isNullOrEmpty()) View.GONE else View.VISIBLE
        ivPlay.setOnClickListener {
            // This checks the shared Player, so a tap pauses whatever it is playing, not only this
            // sheet's audio.
            if (Player.getInstance().isPlaying) {
                Player.getInstance().pause()
                ivPlay.stop()
            } else {
                ivPlay.play(audios)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the shared Player once the view is gone, so audio does not keep playing after
        // the sheet closes.
        Player.getInstance().cancel()
    }
}
