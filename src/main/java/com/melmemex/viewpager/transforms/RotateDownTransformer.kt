/*
 * Rotates each page about its bottom-center point, in proportion to the page's offset from the
 * current position, and keeps paging enabled.
 */
package com.melmemex.viewpager.transforms

import android.view.View

open class RotateDownTransformer : ABaseTransformer() {
    override fun onTransform(page: View, position: Float) {
        val width = page.width.toFloat()
        val height = page.height.toFloat()
        page.pivotX = width * 0.5f
        page.pivotY = height
        // At position 1 the page turns 18.75 degrees; at -1, it turns -18.75.
        page.rotation = ROT_MOD * position
    }

    override fun isPagingEnabled(): Boolean {
        return true
    }

    companion object {
        /** Degrees of rotation per unit of page offset */
        private const val ROT_MOD = 18.75f
    }
}
