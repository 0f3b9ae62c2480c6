/*
 * Each lifecycle callback pushes its event into a BehaviorSubject, and RxLifecycle transformers
 * end streams when the matching event arrives. Each instance joins ActivityStackManager in
 * onCreate and leaves it in onDestroy. The toolbar layout, the progress dialog and the status bar
 * styling are helpers that subclasses call or override.
 */
package com.melmemex.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melmemex.library.R;
import com.melmemex.statusbar.StatusBarCompat;
import com.melmemex.utils.SystemUIUtils;
import com.melmemex.widget.ProgressDialog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's activities: RxLifecycle binding (bindUntilEvent), an optional toolbar with a
 * centred title, one progress dialog, status bar styling, EasyPermissions results, and on
 * destroy the EventBus registration of this activity is dropped.
 */
public class BaseActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent>,
        EasyPermissions.PermissionCallbacks {
    /**
     * Simple name of the runtime subclass, not of BaseActivity.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * Keeps the latest event, so a late subscriber or a late bind call sees the activity's current
     * state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    /** The toolbar of setContentViewWithCenterToolbar; null otherwise. */
    private Toolbar toolbar;
    private TextView centerTitle;
    private ProgressDialog progressDialog;
    /**
     * The message and cancelable flag the current dialog was built with; getProgressDialog
     * compares them to decide whether to reuse it.
     */
    private String progressMessage;
    private boolean progressCancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        ActivityStackManager.getInstance().addActivity(this);
        // Runs inside super.onCreate, so a subclass's override of isFullScreenTheme or
        // initStateBar takes effect before the subclass's own code that follows super.
        initStateBar();
    }

    /**
     * Styles the status bar: a white bar with dark icons, or for a full-screen theme content
     * drawn under a transparent bar.
     */
    protected void initStateBar() {
        if (isFullScreenTheme()) {
            SystemUIUtils.setLayoutFullScreen(this);
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT);
        } else {
            StatusBarCompat.setStatusBarColor(this, Color.WHITE);
            StatusBarCompat.setStatusBarDarkMode(this, true);
        }
    }

    /**
     * true when the layout is drawn under the status bar.
     */
    protected boolean isFullScreenTheme() {
        return false;
    }

    /**
     * Shows the layout below a toolbar with a centred title and a back button.
     */
    public void setContentViewWithCenterToolbar(@LayoutRes int layoutId) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against root without being attached, so the toolbar gets LinearLayout params
        // from its XML before addView.
        toolbar = (Toolbar) inflater.inflate(R.layout.layout_center_toolbar, root, false);
        centerTitle = toolbar.findViewById(R.id.lib_toolbar_title);
        // Clears the built-in title so that only the centred TextView shows text.
        toolbar.setTitle("");
        root.addView(toolbar);
        View content = inflater.inflate(layoutId, root, false);
        // A height of 0 with weight 1 lets the content fill all the space below the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setNavigationBack(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setCenterTitle(CharSequence title) {
        if (centerTitle != null) centerTitle.setText(title);
    }

    /**
     * The back arrow on the toolbar; a tap calls onBackPressed.
     */
    public void setNavigationBack(Toolbar toolbar) {
        setNavigationBack(toolbar, R.drawable.abc_ic_ab_back_material);
    }

    public void setNavigationBack(Toolbar toolbar, @DrawableRes int icon) {
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public ProgressDialog getProgressDialog() {
        return getProgressDialog(null, true);
    }

    public ProgressDialog getProgressDialog(boolean cancelable) {
        return getProgressDialog(null, cancelable);
    }

    public ProgressDialog getProgressDialog(String message) {
        return getProgressDialog(message, true);
    }

    /**
     * One dialog per activity, made again only when the message or cancelable changes.
     */
    private ProgressDialog getProgressDialog(String message, boolean cancelable) {
        // Example: a dialog built by getProgressDialog() is reused on the next such call, but
        // getProgressDialog(false) dismisses it and builds a non-cancelable one. Two null messages
        // count as equal.
        if (progressDialog == null || progressCancelable != cancelable
                || (message == null ? progressMessage != null : !message.equals(progressMessage))) {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this, message, cancelable);
            progressMessage = message;
            progressCancelable = cancelable;
        }
        return progressDialog;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reports the results back through onPermissionsGranted and
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        // hide() hands out a read-only view, so callers cannot push events into the subject.
        return lifecycleSubject.hide();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends the stream at the event that pairs with the latest one, for example DESTROY after
        // CREATE or PAUSE after RESUME.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        // Teardown events are emitted before super and setup events after it, so bound streams end
        // before the activity leaves its current state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // The dialog is dismissed before the window goes away; the isRegistered check leaves
        // subclasses that never registered with EventBus unaffected.
        dismissProgressDialog();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
