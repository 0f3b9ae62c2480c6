package com.melmemex.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's dialogs: inflates getLayoutId(); context is the host activity from onAttach
 * on; on destroy the EventBus registration of this dialog is dropped.
 */
public class BaseDialogFragment extends AppCompatDialogFragment {
    protected Activity context;

    /**
     * Re-declared with @Nullable against Fragment's @NonNull: Kotlin then sees the parameter as a
     * platform type, so subclasses may override it as onAttach(context: Context?) or
     * onAttach(context: Context).
     */
    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    /**
     * The layout inflated by onCreateView; 0 leaves the view to DialogFragment.
     */
    @LayoutRes
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() > 0) return inflater.inflate(getLayoutId(), container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Re-declared with @Nullable for the same reason as onAttach: subclasses may override it as
     * onDismiss(dialog: DialogInterface?).
     */
    @Override
    public void onDismiss(@Nullable DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The host is told that the dialog was closed; type is the dialog's tag.
     */
    public interface OnClickCloseListener {
        void onClickClose(String type);
    }

    /**
     * The host is told that the dialog's confirm button was pressed; type is the dialog's tag.
     */
    public interface OnClickConfirmListener {
        void onClickConfirm(String type);
    }
}
