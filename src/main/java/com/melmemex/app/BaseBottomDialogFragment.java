package com.melmemex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's bottom sheets: inflates getLayoutId(); context is the host activity from
 * onAttach on; on destroy the EventBus registration of this dialog is dropped.
 */
public class BaseBottomDialogFragment extends BottomSheetDialogFragment {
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
     * The layout inflated by onCreateView; 0 leaves the view to the subclass or DialogFragment.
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

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
