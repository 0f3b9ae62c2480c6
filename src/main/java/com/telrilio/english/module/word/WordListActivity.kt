/*
 * Shows a wordbook's words across three tabbed pages and offers a button to start or resume a
 * review session. start packs the wordbook, the day's study info and an optional tab id into
 * extras. onCreate reads them, builds the pager from WordPageAdapter with a MagicIndicator tab
 * strip bound to it, and selects the requested tab. The review button checks saved review
 * progress: it resumes when that progress belongs to this wordbook, and otherwise fetches the
 * reviewable words, saves fresh progress and opens ReviewWordActivity. onResume relabels the
 * button from that same saved progress.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout.SHOW_DIVIDER_MIDDLE
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.telrilio.english.R
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.word.bean.TodayStudyInfo
import com.telrilio.english.module.word.bean.WordExamEntity
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.ReviewWordProgress
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.music.PlayManager
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_wordlist.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorFlipPagerTitleView

class WordListActivity : BaseActivity() {

    companion object {
        /**
         * selectWordTab defaults to null. In that case no usable int is stored under "word_tab",
         * and onCreate's getIntExtra falls back to 0.
         */
        fun start(context: Context, wordbookInfo: WordbookInfo?, todayStudyInfo: TodayStudyInfo?, selectWordTab: WordTab? = null) {
            val intent = Intent(context, WordListActivity::class.java)
            intent.putExtra("WORDBOOK", wordbookInfo)
            intent.putExtra("word_tab", selectWordTab?.id)
            intent.putExtra("todayStudyPlan", todayStudyInfo)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wordlist)
        PlayManager.getInstance(this).pause(true)
        val wordbookInfo = intent.getParcelableExtra<WordbookInfo>("WORDBOOK")

        val  tab = WordTab.parse(intent.getIntExtra("word_tab", 0))
        val todayStudyInfo = intent.getParcelableExtra<TodayStudyInfo>("todayStudyPlan")
        // A null wordbook and an empty title both fall back to the default list title.
        tv_title.text = wordbookInfo?.title.let {
            if (it.isNullOrEmpty()) {
                "单词列表"
            } else it
        }
        tv_study.text="开始复习"
        // Resumes only when saved progress matches this wordbook's id. For example, progress saved
        // for wordbook 7 opened from wordbook 9 triggers a fresh fetch, which replaces the saved
        // progress; no progress at all also fetches.
        tv_study.setOnClickListener {
            val progress = getReviewWordProgress(this)
            if (progress == null) {
                getReviewWordList(wordbookInfo, todayStudyInfo)
            } else {
                if (progress.wordbookId == wordbookInfo?.id) {
                    ReviewWordActivity.start(this, wordbookInfo, todayStudyInfo)
                } else {
                    getReviewWordList(wordbookInfo, todayStudyInfo)
                }
            }
        }
        setNavigationBack(toolbar_content)
        // This list fixes page order, tab titles and the index used to preselect a tab, so the
        // adapter, the navigator and indexOf below must all read the same list.
        val tabs = arrayListOf(WordTab.ALL, WordTab.HAS_LEARN, WordTab.HOLD)
        val adapter = WordPageAdapter(supportFragmentManager, tabs, wordbookInfo)
        viewpager.adapter = adapter
        // A limit of 3 is at least as large as the two neighbours any of the three pages can have,
        // so every page stays alive once created and switching tabs does not rebuild fragments.
        viewpager.offscreenPageLimit = 3
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabs.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorFlipPagerTitleView(context)
                simplePagerTitleView.text = tabs[index].title
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.title)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                TextViewCompat.setTextAppearance(simplePagerTitleView, R.style.indicator_TextAppearance)
                // Tapping a title moves the pager, and ViewPagerHelper.bind then moves the
                // indicator to follow.
                simplePagerTitleView.setOnClickListener { viewpager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 12dp lineWidth instead of stretching it
                // to the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 12.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary))
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer // must after setNavigator
        // A ColorDrawable built with no color draws nothing. Its 50dp intrinsic width makes it a
        // blank spacer between adjacent titles.
        titleContainer.showDividers = SHOW_DIVIDER_MIDDLE
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(this@WordListActivity, 50.0)
            }
        }
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // The pager stays on its first page unless the caller asked for a known tab.
        if (tab != WordTab.UNKNOWN) {
            viewpager.currentItem = tabs.indexOf(tab)
        }
    }

    override fun onResume() {
        super.onResume()
        // The label is recomputed on every return, because getReviewWordList saves progress just
        // before opening the review screen and the button should then read as a resume.
        updateReviewText()
    }

    private fun updateReviewText() {
        val progress = getReviewWordProgress(this)
        if (progress == null) {
            tv_study.text = "开始复习"
        } else {
            tv_study.text = "继续复习"
        }
    }

    /**
     * Fetches the words available for review and, only when there is at least one, turns them into
     * saved progress before opening the review screen. A null wordbook makes the call do nothing.
     */
    private fun getReviewWordList(wordbookInfo: WordbookInfo?, todayStudyInfo: TodayStudyInfo) {
        wordbookInfo ?: return
        WordModel.wordApi.getReviewWordList(wordbookInfo.id)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ListEntity<WordExamEntity>>() {
                    override fun onSuccess(t: ListEntity<WordExamEntity>?) {
                        val entitys = if (t != null) t.lists else null
                        // A null response or an empty list shows a toast and saves nothing, so the
                        // saved progress, and with it the button label, stays as it was.
                        if (entitys.isNullOrEmpty()) {
                            ToastUtil.toast(this@WordListActivity, "还没有已学习的单词")
                            return
                        }
                        // totalCount is set from the list size, so 25 fetched entries give 25L.
                        // The progress is saved before ReviewWordActivity starts, so the next tap
                        // on this wordbook's button takes the resume branch.
                        val progress = ReviewWordProgress(wordbookInfo)
                        progress.initWordExam(entitys)
                        progress.totalCount = entitys.size.toLong()
                        saveReviewWordProgress(this@WordListActivity, progress)
                        ReviewWordActivity.start(this@WordListActivity, wordbookInfo, todayStudyInfo)
                    }
                })
    }
}
