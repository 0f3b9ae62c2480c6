/*
 * Holds three shared Rule instances that pick the next or previous song from a play list. List
 * loop wraps around the ends. Single loop repeats the current song when skip is false and falls
 * back to list loop otherwise. Random picks any other song.
 */
package com.telrilio.english.music;

import java.util.List;
import java.util.Random;

/**
 * 播放规则：列表循环、单曲循环、随机播放
 */
public class Rulers {
    public static final Rule RULER_LIST_LOOP = new ListLoopRuler();
    public static final Rule RULER_SINGLE_LOOP = new SingleLoopRuler();
    public static final Rule RULER_RANDOM = new RandomRuler();

    /**
     * 列表循环：最后一首之后回到第一首
     */
    public static class ListLoopRuler implements Rule {
        @Override
        public Song next(Song now, List<Song> data, boolean skip) {
            if (data == null || data.isEmpty()) return null;
            // indexOf gives -1 when now is not in the list, so next returns the first song: (-1+1)
            // % size = 0. With 3 songs and now at index 2, (2+1) % 3 = 0 wraps to the first song.
            int index = data.indexOf(now);
            return data.get((index + 1) % data.size());
        }

        @Override
        public Song previous(Song now, List<Song> data, boolean skip) {
            if (data == null || data.isEmpty()) return null;
            int index = data.indexOf(now);
            // Both the first song and a song not in the list lead back to the last one.
            return data.get(index <= 0 ? data.size() - 1 : index - 1);
        }

        @Override
        public void clear() {
        }
    }

    /**
     * 单曲循环：自动播完重复当前；手动切换时按列表顺序
     */
    public static class SingleLoopRuler implements Rule {
        @Override
        public Song next(Song now, List<Song> data, boolean skip) {
            // A null now falls through to list order as well.
            if (!skip && now != null) return now;
            return RULER_LIST_LOOP.next(now, data, skip);
        }

        @Override
        public Song previous(Song now, List<Song> data, boolean skip) {
            if (!skip && now != null) return now;
            return RULER_LIST_LOOP.previous(now, data, skip);
        }

        @Override
        public void clear() {
        }
    }

    /**
     * 随机播放
     */
    public static class RandomRuler implements Rule {
        private final Random mRandom = new Random();

        @Override
        public Song next(Song now, List<Song> data, boolean skip) {
            if (data == null || data.isEmpty()) return null;
            if (data.size() == 1) return data.get(0);
            int index = data.indexOf(now);
            // A value is drawn from size-1 slots, and values at or past the current index are
            // shifted up by one, so the current song is skipped. For example, with 4 songs and
            // current index 1, draws 0, 1 and 2 map to songs 0, 2 and 3.
            int next = mRandom.nextInt(data.size() - 1);
            // 跳过当前这一首
            return data.get(index >= 0 && next >= index ? next + 1 : next);
        }

        @Override
        public Song previous(Song now, List<Song> data, boolean skip) {
            return next(now, data, skip);
        }

        @Override
        public void clear() {
        }
    }
}
