package com.melmemex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melmemex.widget.ProgressDialog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's fragments: inflates getLayoutId(), calls initLogic() once the view and the
 * activity exist, offers RxLifecycle binding (bindUntilEvent) and a progress dialog, and on
 * destroy drops the EventBus registration of this fragment. context is the host activity from
 * onAttach on.
 */
public class BaseFragment extends Fragment implements LifecycleProvider<FragmentEvent> {
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    protected Activity context;
    private ProgressDialog progressDialog;
    private boolean progressCancelable;

    /**
     * Re-declared with @Nullable against Fragment's @NonNull: Kotlin then sees the parameter as a
     * platform type, so subclasses may override it as onAttach(context: Context?) or
     * onAttach(context: Context).
     */
    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        this.context = getActivity();
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    /**
     * The layout inflated by onCreateView; 0 leaves the view to Fragment.
     */
    @LayoutRes
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() > 0) return inflater.inflate(getLayoutId(), container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) onViewReady();
    }

    /** Runs initLogic once the view exists; BaseLazyFragment waits for visibility instead. */
    void onViewReady() {
        initLogic();
    }

    /**
     * Sets up the view; called each time the fragment's view has been created.
     */
    protected void initLogic() {
    }

    /**
     * findViewById in the fragment's view; null before the view exists.
     */
    public <T extends View> T findViewById(int id) {
        View view = getView();
        return view == null ? null : view.<T>findViewById(id);
    }

    /**
     * One dialog per fragment, made again only when cancelable changes.
     */
    public ProgressDialog getProgressDialog(boolean cancelable) {
        if (progressDialog == null || progressCancelable != cancelable) {
            progressDialog = new ProgressDialog(getActivity(), null, cancelable);
            progressCancelable = cancelable;
        }
        return progressDialog;
    }

    @Override
    public Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    @CallSuper
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    @CallSuper
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    @CallSuper
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}
