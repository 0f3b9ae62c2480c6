/*
 * Shows a progress layout with a message as a dialog. The three-argument constructor stores the
 * text and cancelable flag, and onCreate applies them once the layout is set, using a fixed
 * default message when the text is null or empty. The Builder collects the same two values and
 * passes them to that constructor.
 */
package com.melmemex.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.melmemex.library.R;

public class ProgressDialog extends AppCompatDialog {
    private String text;
    /**
     * Applied in onCreate to both back-button cancelling and touches outside the dialog.
     */
    private boolean cancelable = true;

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ProgressDialog(Context context) {
        this(context, null, true);
    }

    public ProgressDialog(Context context, String text, boolean cancelable) {
        this(context, R.style.progress);
        this.text = text;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        TextView tv_message = findViewById(R.id.tv_message);
        // Null when the layout has no view with that id, in which case no message is set.
        if (tv_message != null) {
            if (TextUtils.isEmpty(text)) tv_message.setText("请稍候...");
            else tv_message.setText(text);
        }
    }

    /**
     * 建造者
     */
    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialog build() {
            return new ProgressDialog(context, message, cancelable);
        }
    }
}
