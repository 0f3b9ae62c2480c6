/*
 * Immutable menu entry pairing an id and display name with a drawable resource id.
 */
package com.telrilio.english.module

import androidx.annotation.DrawableRes

data class IndexMenu(val id: Int, @param:DrawableRes val icon: Int, val name: String)
