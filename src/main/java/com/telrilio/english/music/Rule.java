/*
 * Picks the Song that follows or comes before the current one in a list.
 */
package com.telrilio.english.music;

import java.util.List;

/**
 * 播放规则
 */
public interface Rule {
    Song next(Song now, List<Song> data, boolean skip);

    Song previous(Song now, List<Song> data, boolean skip);

    void clear();
}
