/*
 * Shows a course's details as HTML inside Tencent's SDK WebView. newInstance stores the CourseInfo
 * in the fragment arguments. onViewCreated reads it back, applies the web view settings, makes the
 * background transparent and loads the details string inline. Pausing the fragment reloads the
 * page.
 */
package com.telrilio.english.module.study

import android.os.Build
import android.os.Bundle
import android.view.View
import com.telrilio.english.R
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.melmemex.app.BaseFragment
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.fragment_lesson_guide.view.*

class LessonGuideFragment : BaseFragment() {
    private var courseInfo: CourseInfo? = null

    companion object {
        /**
         * The argument key must match the one read in onViewCreated, because the CourseInfo
         * reaches the fragment only through its arguments bundle.
         */
        fun newInstance(courseInfo: CourseInfo?): LessonGuideFragment {
            val fragment = LessonGuideFragment()
            val args = Bundle()
            args.putParcelable("lesson_courseInfo", courseInfo)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lesson_guide
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseInfo = arguments?.getParcelable("lesson_courseInfo")
        initSetting()
        // Colour 0 is fully transparent, so the layout's own background shows behind the HTML.
        requireView().webView.setBackgroundColor(0)
        // The details text is rendered as an HTML document, not loaded from a URL.
        requireView().webView.loadData(courseInfo!!.details, "text/html; charset=UTF-8", null)
    }

    // This uses requireView, so it may only run once the view exists, as it does from
    // onViewCreated.
    protected fun initSetting() {
        requireView().webView.setHorizontalScrollBarEnabled(false)
        requireView().webView.setVerticalScrollBarEnabled(false)
        requireView().webView.x5WebViewExtension?.setScrollBarFadingEnabled(false)
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        val settings = requireView().webView.settings
        settings.setJavaScriptEnabled(true)
        // 支持资源jsJavaScript打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setBlockNetworkImage(false)
        settings.setCacheMode(-1)
        //缓存模式
        settings.setCacheMode(1)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        settings.setDomStorageEnabled(true)
        settings.setUseWideViewPort(true) //将图片调整到适合WebView的大小
        settings.setSupportZoom(true)
        settings.setGeolocationEnabled(true)
        settings.setMixedContentMode(0) //开启混合内容模式
    }

    override fun onPause() {
        // The page is reloaded each time the fragment pauses, so it starts again from its initial
        // state when shown next.
        requireView().webView.reload()
        super.onPause()
    }
}
