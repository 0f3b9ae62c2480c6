// Stand-in of ExoPlayer's ExoPlayerFactory (absent from the served exoplayer 2.14.2): builds a SimpleExoPlayer through SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
