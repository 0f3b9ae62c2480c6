/*
 * Full-screen screen that shows a fixed layout and closes when the toolbar image is tapped, which
 * runs the normal back action. Callers open it through the companion start method.
 */
package com.telrilio.english

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.melmemex.app.BaseActivity

class EfficiencyRemindActivity : BaseActivity() {

    override fun isFullScreenTheme(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_efficiency_remind)

        // Tapping the toolbar image behaves exactly like pressing the system back button.
        findViewById<ImageView>(R.id.toolbar_content).setOnClickListener { onBackPressed() }
    }

    companion object {

        /**
         * Opens the screen with an explicit intent and no extras, since the screen reads no input.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, EfficiencyRemindActivity::class.java))
        }

    }


}
