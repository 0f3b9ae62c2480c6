package com.melmemex.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the page transformers: each page is reset, then onTransform applies the effect.
 * position is the page's offset from the centre page (0 centre, -1 one page left, 1 one page
 * right).
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    /**
     * true: pages move with the swipe as usual. false: each page stays in place and only
     * onTransform moves it.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public final void transformPage(View page, float position) {
        page.setRotation(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setAlpha(1f);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        onTransform(page, position);
    }
}
