/*
 * A single shared Runnable that hands token invalidation to UserManager.
 */
package com.telrilio.english.module.common

import com.telrilio.english.common.UserManager

object TokenInvalidRunnable : Runnable {
    override fun run() {
        UserManager.onTokenInvalid()
    }
}
