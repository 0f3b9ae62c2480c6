package com.melmemex.app;

/**
 * A fragment that sets itself up only when the user first sees it: once its view exists (the
 * subclass calls markViewCreated() from onViewCreated) and it is visible (user-visible hint of a
 * ViewPager page, and resumed), initLogic() and then lazyLoad() run, once per view.
 */
public class BaseLazyFragment extends BaseFragment {
    private boolean viewCreated;
    private boolean loaded;

    /**
     * Tells this class that the views exist.
     */
    protected void markViewCreated() {
        viewCreated = true;
        loadIfVisible();
    }

    /**
     * Loads the data; runs after initLogic, the first time the fragment is visible.
     */
    protected void lazyLoad() {
    }

    @Override
    void onViewReady() {
        // initLogic waits for markViewCreated and visibility
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        loaded = false;
    }

    private void loadIfVisible() {
        if (viewCreated && !loaded && getUserVisibleHint() && isResumed() && !isHidden()) {
            loaded = true;
            initLogic();
            lazyLoad();
        }
    }
}
