/*
 * Runs a CountDownTimer that ticks each second, shows the remaining seconds as the button's text,
 * and restores the text captured at construction when the countdown ends, is stopped, or the view
 * leaves the window.
 */
package com.melmemex.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "send code" button: a tap asks the listener to send a code; start() then counts 60 seconds
 * down ("59s", "58s", ...) with the button disabled, and the button gets its text back at the end
 * or on stop().
 */
public class AuthCodeButton extends AppCompatTextView {
    private static final long COUNT_DOWN_MILLIS = 60_000L;
    private CharSequence idleText;
    private CountDownTimer timer;
    private OnClickListener onAuthClickListener;

    public AuthCodeButton(Context context) {
        this(context, null);
    }

    public AuthCodeButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AuthCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captures the XML text at construction; later setText calls do not change what stop()
        // restores.
        idleText = getText();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks timer too, so no code is requested while a countdown runs.
                if (timer == null && onAuthClickListener != null) onAuthClickListener.onclickAuthCode();
            }
        });
    }

    public void setOnAuthClickListener(OnClickListener onAuthClickListener) {
        this.onAuthClickListener = onAuthClickListener;
    }

    public void start() {
        // Cancels any running countdown first, so two timers never update the text.
        stop();
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59400 ms left shows 60s, 58999 shows 59s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // stop() re-enables the button and restores idleText.
                stop();
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText(idleText);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the timer from updating a view that is no longer shown.
        stop();
        super.onDetachedFromWindow();
    }

    public interface OnClickListener {
        void onclickAuthCode();
    }
}
