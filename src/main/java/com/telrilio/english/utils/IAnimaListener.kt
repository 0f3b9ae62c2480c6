/*
 * Start and end callbacks for animations; zoominQueue chains work on onAnimationEnd.
 */
package com.telrilio.english.utils

interface IAnimaListener {
    fun onAnimationStart()
    fun onAnimationEnd()
}
