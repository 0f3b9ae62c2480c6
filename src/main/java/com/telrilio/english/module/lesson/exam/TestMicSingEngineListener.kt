/*
 * Drives a microphone check on LessonExamActivity: each evaluation result is counted, parsed and
 * played back to the user a second later, and the end of playback updates the screen according to
 * how many attempts have been made.
 */
package com.telrilio.english.module.lesson.exam

import android.view.View
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrilio.english.R
import com.telrilio.english.module.lesson.question.sound.SingEngineLifecycles
import com.telrilio.english.module.lesson.question.sound.util.SingEngineManager
import org.json.JSONObject

class TestMicSingEngineListener(private val activity: LessonExamActivity) : SingEngineLifecycles.OnSingEngineAdapter() {
    override fun onResult(jsonObject: JSONObject, evalType: Int?) {
        activity.runOnUiThread {
            activity.mTestMicTimes += 1
            SingEngineManager.get().parseResult(jsonObject, evalType)
            activity.mHandler.postDelayed({ SingEngineManager.get().playBack() }, 1000)
        }
    }

    override fun onRecordPlayOver() {
        activity.runOnUiThread {
            // Only exact counts act: the first playback reveals the next button and a retry hint,
            // the fifth shows help, and every other count leaves the screen unchanged.
            if (activity.mTestMicTimes == 1) {
                YoYo.with(Techniques.SlideInUp)
                        .duration(500)
                        .repeat(0)
                        .onStart {
                            // Made visible in onStart so the button appears as the slide-in begins
                            // rather than after it.
                            activity.findViewById<TextView>(R.id.btn_next).visibility = View.VISIBLE
                        }
                        .onEnd {

                        }
                        .playOn(activity.findViewById<TextView>(R.id.btn_next))
                // The textSize setter takes scaled pixels.
                activity.findViewById<TextView>(R.id.tv_title).textSize = 24f
                activity.findViewById<TextView>(R.id.tv_title).text = "如果听不清自己的声音，请把手机拿近一点或者大声一点再试一次"
                activity.findViewById<TextView>(R.id.tv_content_mic2).visibility = View.GONE
            } else if (activity.mTestMicTimes == 5) {
                activity.findViewById<TextView>(R.id.tv_help).visibility = View.VISIBLE
            }
        }
    }

}
