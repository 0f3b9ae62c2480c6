/*
 * Declares a single no-argument callback, onValid, for implementers to handle.
 */
package com.telrilio.english.utils

interface IShareValidCallback {
    fun onValid()
}
