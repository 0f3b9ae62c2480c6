/*
 * Empty bodies for every PlayCallBack event, including the inherited onComplete, so a listener can
 * override only the events it needs.
 */
package com.telrilio.english.player;

public class PlayCallBackAdapter implements PlayCallBack {
    @Override
    public void onPlayStart(int curPosition, Audio audio) {

    }

    @Override
    public void onPlayEnd(int curPosition, Audio audio) {

    }


    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Exception e) {

    }
}
