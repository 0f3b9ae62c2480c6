/*
 * Holds Player's ordered audios and a cursor, playingIndex, which stays NO_POSITION until prepare
 * moves it to the first item. Player reads the current audio and checks hasNext before advancing
 * with next. When the last item finishes, Player calls release, which empties the list and resets
 * the cursor.
 */
package com.telrilio.english.player;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
    public static final int NO_POSITION = -1;
    private List<Audio> audioList;
    private int playingIndex = NO_POSITION;

    public PlayList() {
        audioList = new ArrayList<>();
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public List<Audio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<Audio> audioList) {
        if (audioList != null) {
            this.audioList = audioList;
        }
        // The cursor resets even when a null argument keeps the old list.
        playingIndex = NO_POSITION;
    }

    public Audio getCurrentAduio(){
        if(playingIndex!=NO_POSITION){
            return audioList.get(playingIndex);
        }
        return null;
    }
    public Audio getCurrentAudio(){
        if(playingIndex!=NO_POSITION){
            return audioList.get(playingIndex);
        }
        return null;
    }

    /**
     * Returns false for an empty list. Otherwise it sets the cursor to 0 only if unset, so an
     * index chosen earlier is kept.
     */
    public boolean prepare() {
        if (audioList.isEmpty()) {
            return false;
        } else {
            if (playingIndex == NO_POSITION) {
                playingIndex = 0;
            }
            return true;
        }
    }

    public boolean hasNext() {
        // With 3 items this is true at index -1, 0 and 1, and false at 2.
        return !audioList.isEmpty() && playingIndex + 1 < audioList.size() ;
    }
    public Audio next() {
        // Wraps past the end: with 3 items, index 2 becomes 0.
        playingIndex = ++playingIndex >= audioList.size() ? 0 : playingIndex;
        return audioList.get(playingIndex);
    }

    public int getItemCount() {
        return audioList == null ? 0 : audioList.size();
    }
    public void release(){
        audioList.clear();
        playingIndex=-1;
    }

}
