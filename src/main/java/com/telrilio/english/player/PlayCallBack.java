/*
 * Events that Player sends as a list item starts, ends, is cancelled or fails, plus onComplete for
 * the whole list.
 */
package com.telrilio.english.player;

public interface PlayCallBack extends OnCompletionListener {
    /**
     * 播放开始
     */
    public void onPlayStart(int curPosition, Audio audio);

    /**
     * 播放结束
     */
    public void onPlayEnd(int curPosition, Audio audio);

    /**
     * 取消播放
     */
    public void onCancel();

    /**
     * 播放出错
     */
    public void onError(Exception e);

}
