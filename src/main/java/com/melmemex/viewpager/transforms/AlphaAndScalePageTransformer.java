/*
 * Scales and fades pages linearly by their distance from the centre.
 */
package com.melmemex.viewpager.transforms;

import android.view.View;

/**
 * The centre page at full size and opacity; its neighbours smaller and translucent.
 */
public class AlphaAndScalePageTransformer extends ABaseTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    protected void onTransform(View page, float position) {
        // Distance is capped at 1; e.g. position -0.5 gives scale 0.925 and alpha 0.75.
        float distance = Math.min(1f, Math.abs(position));
        float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - distance);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * (1f - distance));
    }

    @Override
    protected boolean isPagingEnabled() {
        // true keeps normal swipe movement, so only scale and alpha change.
        return true;
    }
}
