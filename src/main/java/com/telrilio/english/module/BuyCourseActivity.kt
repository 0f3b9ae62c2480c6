/*
 * Screen shown when a course has not been bought; its button opens the purchase page in a
 * WebViewActivity. It subscribes to EventBus when created and closes itself as soon as a PayEvent
 * arrives.
 */
package com.telrilio.english.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.telrilio.english.R
import com.telrilio.english.event.PayEvent
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.utils.getBuyLessonUrl
import com.melmemex.app.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BuyCourseActivity : BaseActivity() {


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BuyCourseActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must come before the purchase page can be opened, so a PayEvent posted
        // while that page is in front still reaches this screen.
        EventBus.getDefault().register(this)
        setContentViewWithCenterToolbar(R.layout.layout_not_buy_course)
        setCenterTitle("爱秀课")
        findViewById<TextView>(R.id.btn_buy_course).setOnClickListener {
            WebViewActivity.start(this, getBuyLessonUrl())
        }
    }

    /**
     * Uses the default thread mode, so finish() runs on whichever thread posts the event, and any
     * PayEvent closes the screen regardless of its contents.
     */
    @Subscribe
    fun onReceiveEvent(payEvent: PayEvent) {
        finish()
    }
}
