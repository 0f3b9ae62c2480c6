/*
 * Toggles view visibility, trims TextView text, inserts a status-bar-height spacer into a
 * LinearLayout, loads asset typefaces and recolors backgrounds. @JvmName wrappers offer some of
 * these as plain calls. The spacer's height comes from getStatusBarHeight, and its color depends
 * on StatusBarCompat.isSupportDarkMode.
 */
package com.melmemex.utils

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.melmemex.statusbar.StatusBarCompat

fun View.switchVisible(isShow:Boolean){
    // The visibility setter runs only when the state actually changes.
    if (isShow){
        if (visibility!=View.VISIBLE)visibility = View.VISIBLE
    }else{
        if (visibility != View.GONE)visibility = View.GONE
    }
}
/**開啟後關閉用Invisible*/
fun View.changeVisible(isShow:Boolean){
    if (isShow){
        if (visibility!=View.VISIBLE) visibility = View.VISIBLE
    }else{
        if (visibility!=View.INVISIBLE)visibility = View.INVISIBLE
    }
}
/** switchVisible in call form: switchVisible(view, isShow). */
@JvmName("switchVisibleOf")
fun switchVisible(view:View, isShow:Boolean) = view.switchVisible(isShow)

/** changeVisible in call form: changeVisible(view, isShow). */
@JvmName("changeVisibleOf")
fun changeVisible(view:View, isShow:Boolean) = view.changeVisible(isShow)

fun TextView.trimText():String{
    return text.toString().trim()
}

/**
 * Inserts a full-width spacer as tall as the status bar at index 0, and only on API 19 and above.
 * When isStatusBar is true and dark mode is unsupported, black replaces the color argument.
 */
fun LinearLayout.addStatusBarView(@ColorInt color:Int=0, isStatusBar:Boolean=true){
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
        val statusView = View(context)
        if (isStatusBar){
            if (StatusBarCompat.isSupportDarkMode()){
                statusView.setBackgroundColor(color)
            }else{
                statusView.setBackgroundColor(Color.BLACK)
            }
        }else{
            statusView.setBackgroundColor(color)
        }
        // A -1 from getStatusBarHeight arrives here as the height, which is the same value as
        // MATCH_PARENT.
        val statusParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getStatusBarHeight())
        statusView.layoutParams = statusParams
        addView(statusView,0)
    }
}
/** addStatusBarView in call form: addStatusBarView(layout[, color, isStatusBar]). */
@JvmName("addStatusBarViewTo")
fun addStatusBarView(layout:LinearLayout, @ColorInt color:Int=0, isStatusBar:Boolean=true) =
    layout.addStatusBarView(color, isStatusBar)

/**
 * An empty or null specialTypeface falls back to the bundled default font asset. Disabling custom
 * fonts clears the typeface by passing null.
 */
fun TextView.setTypeface(enableCustomFont:Boolean, specialTypeface:String?){
    if (enableCustomFont){
        if (TextUtils.isEmpty(specialTypeface)){
            typeface = Typeface.createFromAsset(context.applicationContext.assets,"hwygwde.ttf")
        }else{
            typeface = Typeface.createFromAsset(context.applicationContext.assets,specialTypeface)
        }
    }else{
        typeface = null
    }
}
fun View.changeBackgroundColor(@ColorInt color:Int){
    val temp = background
    // An existing ColorDrawable background is recolored in place rather than replaced. Any other
    // background, or none, becomes a new ColorDrawable.
    val drawable = if (temp!= null && temp is ColorDrawable){
        val colorDrawable = temp as ColorDrawable
        colorDrawable.color = color
        colorDrawable
    }else{
        ColorDrawable(color)
    }
    ViewCompat.setBackground(this, drawable)
}
/**
 * Resolves a color resource id to its color value before delegating.
 */
fun View.changeBackgroundColorRes(@ColorRes colorRes:Int){
    changeBackgroundColor(ContextCompat.getColor(context, colorRes))
}
