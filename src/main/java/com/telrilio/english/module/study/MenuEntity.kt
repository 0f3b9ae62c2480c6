/*
 * Pairs a MenuItem with a Fragment in one immutable value whose equality covers both.
 */
package com.telrilio.english.module.study

import android.view.MenuItem
import androidx.fragment.app.Fragment

data class MenuEntity(val menuItem: MenuItem, val fragment: Fragment)
