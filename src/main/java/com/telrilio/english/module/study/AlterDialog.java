/*
 * Shows a dialog with an image, a message and up to two buttons, usually built through the nested
 * Builder. Builder collects settings with defaults, and create() copies them into a new dialog
 * through its setters. onCreate, which runs when the dialog is first shown, inflates the layout
 * and applies those settings, so dialog setters take effect only if called before that first show.
 * Every show() resizes the window, and clicks are routed to the two listeners, followed by
 * dismissal when autoDismiss is set.
 */
package com.telrilio.english.module.study;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.telrilio.english.R;
import com.jiongbull.jlog.JLog;
import com.melmemex.utils.DisplayUtil;

/**
 * 带图片、文本和确认/取消按钮的弹窗
 */
public class AlterDialog extends Dialog implements View.OnClickListener {

    private TextView btnConfirm;
    private TextView btnCancel;
    private ImageView iv_close;
    private ImageView imageView;

    private CharSequence message = "";
    private String title = "";
    private String text_negative;
    private String text_positive;

    @DrawableRes
    private int imageRes;
    /**
     * 弹窗是否在点击按钮后消失
     */
    private boolean autoDismiss;
    /**
     * 对话框内容的对齐方式，默认居中
     */
    private int gravity = Gravity.CENTER;

    private TextView dialogMessage;

    /**
     * Either listener may be null; onClick checks before calling. The cancel listener serves both
     * the cancel button and the close icon.
     */
    private View.OnClickListener confirmOnClickListener;
    private View.OnClickListener cancelOnClickListener;

    public AlterDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected AlterDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AlterDialog(@NonNull Context context) {
        this(context, R.style.shareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after this call, since findViewById searches the inflated
        // layout; looking them up earlier would return null.
        setContentView(R.layout.dialog_recharge_remain);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        imageView = (ImageView) findViewById(R.id.imageView);
        // Zero means no image was set, as when the dialog is made without the Builder; the Builder
        // defaults to this same drawable, so through it this branch runs only if image(0) is
        // passed.
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        } else {
            imageView.setImageResource(R.drawable.ic_recharge_remain);
        }
        iv_close.setOnClickListener(this);
        dialogMessage = (TextView) findViewById(R.id.dialog_message);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        dialogMessage.setText(message);
        dialogMessage.setGravity(gravity);
        // Non-empty negative text shows the cancel button and hides the close icon with INVISIBLE,
        // which keeps its space in the layout; null or "" shows the close icon instead and makes
        // the cancel button GONE, taking no space.
        if (!TextUtils.isEmpty(text_negative)) {
            btnCancel.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.INVISIBLE);
            btnCancel.setText(text_negative);
        } else {
            iv_close.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
        }
        // With no positive text the confirm button is removed, so a dialog with neither text
        // offers only the close icon as a control.
        if (!TextUtils.isEmpty(text_positive)) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(text_positive);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }
    }


    @Override
    public void show() {
        // setWidth runs after super.show() on every call, so the width is recomputed from the
        // current display each time the dialog appears.
        super.show();
        setWidth();
    }

    /**
     * 设置图片资源
     */
    public void setImageRes(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * 设置文本内容的位置
     *
     * @param gravity 内容的位置信息
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 设置Dialog消失属性
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    void setCancelOnClickListener(View.OnClickListener cancelOnClickListener) {
        this.cancelOnClickListener = cancelOnClickListener;
    }

    void setConfirmOnClickListener(View.OnClickListener confirmOnClickListener) {
        this.confirmOnClickListener = confirmOnClickListener;
    }

    public void setText_positive(String text_positive) {
        this.text_positive = text_positive;
    }

    public void setText_negative(String text_negative) {
        this.text_negative = text_negative;
    }

    void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        // The close icon is handled like the cancel button: both pass the clicked view to
        // cancelOnClickListener, which can tell them apart by its id.
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (cancelOnClickListener != null) {
                    cancelOnClickListener.onClick(view);
                }
                break;
            case R.id.btn_confirm:
                if (confirmOnClickListener != null) {
                    confirmOnClickListener.onClick(view);
                }
                break;
            case R.id.iv_close:
                if (cancelOnClickListener != null) {
                    cancelOnClickListener.onClick(view);
                }
                break;
        }
        // Dismissal follows the listener call, so the listener runs while the dialog is still
        // showing; with autoDismiss false the dialog stays open after any click until closed
        // elsewhere.
        if (autoDismiss) {
            dismiss();
        }
    }

    /**
     * For a 1080-pixel-wide display the width becomes 1080 × 0.78 = 842.4, truncated by the int
     * cast to 842, with the height wrapping the content; nothing changes if the dialog has no
     * window.
     */
    private void setWidth() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            //修改宽度为屏幕宽度的78%
            attributes.width = (int) (DisplayUtil.getDisplayInfo(getContext().getApplicationContext()).getWidth() * 0.78);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
    }

    /**
     * Holds settings until create(); autoDismiss starts true here, unlike the dialog's own false
     * default, so built dialogs close after any button click unless autoDismiss(false) is called.
     */
    public static class Builder {
        private CharSequence message;
        private Context context;
        private String title;
        private String text_negative;
        private String text_positive;
        /**
         * Defaults to false, so a built dialog ignores back presses and outside touches unless
         * cancelable(true) is called.
         */
        private boolean isCancelable;

        private boolean autoDismiss = true;

        @DrawableRes
        private int imageRes = R.drawable.ic_recharge_remain;
        /**
         * 对话框的中间文本的位置信息
         */
        private int gravity = Gravity.CENTER;

        private View.OnClickListener confirmOnClickListener;
        private View.OnClickListener cancelOnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 确定按钮的点击事件
         *
         * @param confirmOnClickListener 点击事件
         */
        public Builder onPositive(View.OnClickListener confirmOnClickListener) {
            this.confirmOnClickListener = confirmOnClickListener;
            return this;
        }

        /**
         * 设置对话框文本内容
         *
         * @param message 文本内容
         */
        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the string resource at call time through the Builder's context and delegates to
         * the CharSequence overload; the int overloads of title, negativeText and positiveText
         * work the same way.
         */
        public Builder message(@StringRes int message) {
            return message(context.getString(message));
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置Dialog消失属性
         *
         * @param autoDismiss true，消失；false不消失
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * @param gravity 文本内容的方向信息
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 拒绝按钮的文本内容
         */
        public Builder negativeText(@StringRes int text_negative) {
            return negativeText(context.getString(text_negative));
        }


        public Builder negativeText(String text_negative) {
            this.text_negative = text_negative;
            return this;
        }

        /**
         * 顶部的图片资源
         */
        public Builder image(@DrawableRes int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        /**
         * 同意按钮的文本信息
         */
        public Builder positiveText(@StringRes int text_positive) {
            return positiveText(context.getString(text_positive));
        }

        public Builder positiveText(String text_positive) {
            this.text_positive = text_positive;
            return this;
        }

        public Builder title(@StringRes int title) {
            return title(context.getString(title));
        }


        public Builder cancelable(boolean isCancelable) {
            JLog.e("AlterDialog", "cancelable:" + isCancelable);
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * 拒绝按钮的点击事件
         *
         * @param cancelOnClickListener 点击事件
         */
        public Builder onNegative(View.OnClickListener cancelOnClickListener) {
            this.cancelOnClickListener = cancelOnClickListener;
            return this;
        }

        /**
         * 创建自定义的Dialog
         */
        public AlterDialog create() {
            // Each call builds a new dialog from the current settings, so one Builder can produce
            // several dialogs, and later Builder changes do not reach dialogs already created.
            AlterDialog dialog = new AlterDialog(context);
            dialog.setMessage(message);
            dialog.setTitle(title);
            dialog.setText_negative(text_negative);
            dialog.setText_positive(text_positive);
            JLog.e("AlterDialog", "isCancelable:" + isCancelable);
            // One flag drives both back-key cancelling and cancelling on outside touch, so the
            // Builder cannot set them apart.
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);
            dialog.setGravity(gravity);
            dialog.setImageRes(imageRes);
            dialog.setAutoDismiss(autoDismiss);
            dialog.setCancelOnClickListener(cancelOnClickListener);
            dialog.setConfirmOnClickListener(confirmOnClickListener);
            return dialog;
        }

        /**
         * 直接显示对话框
         */
        public AlterDialog show() {
            // Showing triggers onCreate with the copied settings and then the width adjustment;
            // the dialog is returned so the caller can dismiss it later.
            AlterDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }
}
