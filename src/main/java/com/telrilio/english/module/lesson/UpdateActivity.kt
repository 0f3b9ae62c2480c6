/*
 * Shows a full-screen result page after the learner unlocks a unit (type 2) or completes a theme
 * (type 3). The updateInfo text fills the title and the description, and the type picks the
 * background, icon and subtitle. The screen closes only through its confirm button. That button
 * first posts an UnLockEvent carrying the next topic, if one was passed in, and then finishes the
 * activity.
 */
package com.telrilio.english.module.lesson

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.english.R
import com.telrilio.english.event.UnLockEvent
import com.telrilio.english.module.lesson.bean.UnlockTopicInfo
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SystemUIUtils
import com.melmemex.widget.SpecialTextView

import org.greenrobot.eventbus.EventBus

/**
 * 解锁主题和单元
 */
class UpdateActivity : BaseActivity() {
    companion object {
        /**
         * nextTopicInfo is stored as an extra and read back with getParcelableExtra, so it can be
         * null.
         */
        fun start(context: Context, updateInfo: String, updateType: Int, nextTopicInfo: UnlockTopicInfo?) {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra("updateType", updateType)
            intent.putExtra("updateInfo", updateInfo)
            intent.putExtra("nextTopicInfo", nextTopicInfo)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_level)
        // A missing updateType defaults to 0. Any value other than 2 or 3 leaves the background,
        // icon and texts as the layout defines them.
        val updateType = intent.getIntExtra("updateType", 0)
        val updateInfo = intent.getStringExtra("updateInfo")
        when (updateType) {
            // For example, updateInfo "Unit 3" gives the title "Unit 3" and the description
            // "恭喜，你成功解锁Unit 3".
            2 -> {
                //单元解锁
                ViewCompat.setBackground(findViewById<ConstraintLayout>(R.id.container), ContextCompat.getDrawable(this, R.drawable.bg_update_unit))
                findViewById<ImageView>(R.id.iv_image).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock))
                findViewById<SpecialTextView>(R.id.tv_summary_title).run {
                    text = updateInfo
                }
                findViewById<SpecialTextView>(R.id.tv_summary_subTitle).run {
                    text = "Unlock success"
                }
                findViewById<TextView>(R.id.tv_description).text = "恭喜，你成功解锁${updateInfo}"
            }
            // Same structure as the unit case, but with the level background, the rocket icon and
            // the completion wording.
            3 -> {
                //主题通关
                ViewCompat.setBackground(findViewById<ConstraintLayout>(R.id.container), ContextCompat.getDrawable(this, R.drawable.bg_update_level))
                findViewById<ImageView>(R.id.iv_image).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_rocket))
                findViewById<SpecialTextView>(R.id.tv_summary_title).run {
                    text = updateInfo
                }
                findViewById<SpecialTextView>(R.id.tv_summary_subTitle).run {
                    text = "Mission complete"
                }
                findViewById<TextView>(R.id.tv_description).text = "恭喜，你已顺利通关${updateInfo}"
            }
        }
        // Null when the caller passed no next topic.
        val nextTopicInfo = intent.getParcelableExtra<UnlockTopicInfo>("nextTopicInfo")
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // The event is posted only when a next topic exists. Either way, the screen then
            // finishes.
            nextTopicInfo?.apply {
                EventBus.getDefault().post(UnLockEvent(this))
            }
            finish()
        }
    }

    /**
     * Lays the window out full screen under a transparent status bar, so the type-specific
     * background fills the screen.
     */
    override fun initStateBar() {
        super.initStateBar()
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    // Back is ignored; the screen closes only through the confirm button
    override fun onBackPressed() {

    }
}
