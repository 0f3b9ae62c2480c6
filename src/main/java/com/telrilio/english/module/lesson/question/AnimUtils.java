/*
 * Plays a scale-in entrance animation on a view using a Rebound spring and optionally reports when
 * the spring settles.
 */
package com.telrilio.english.module.lesson.question;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.jiongbull.jlog.JLog;

public class AnimUtils {
    public interface AnimEndListener{
        void onAnimationEnd();
    }
    public static void playEnterAnim(View view){
        playEnterAnim(view, null);
    }
    public static void playEnterAnim(final View view,AnimEndListener listener){
        final AnimEndListener animEndListener = listener;
        // Rebound's SpringConfig takes tension first, then friction.
        SpringConfig config = new SpringConfig(429, 16);
        Spring spring = SpringSystem.create().createSpring();
        spring.setVelocity(14);
        spring.setSpringConfig(config);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                super.onSpringUpdate(spring);
                // The spring moves from its start value 0 toward 0.2, so the scale runs from 0.8
                // up to 1.0. The under-damped config plus a starting velocity of 14 make it
                // overshoot past 1.0 before settling.
                float scale = (float) (spring.getCurrentValue() + 0.8f);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                super.onSpringAtRest(spring);
                if (animEndListener != null){
                    animEndListener.onAnimationEnd();
                }
                JLog.e("onSpringEndStateChange",""+spring.isAtRest());
            }
        });
        // Setting the end value starts the motion, so it comes after the listener is attached.
        spring.setEndValue(0.2);
    }
}
