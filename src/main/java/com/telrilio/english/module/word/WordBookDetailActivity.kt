/*
 * Shows one word book's details over a blurred copy of its cover and lets the user start, switch
 * to, or change a study plan for it. The book arrives as a parcelable extra. Its status decides
 * which buttons show and what they do. A ScheduleView supplies the chosen daily word count, and
 * the modify button is enabled only while that count differs from the saved plan. Adding a plan or
 * switching books posts ChangeStudyPlanEvent and finishes this screen, which also closes the
 * word-book center listening for it.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.telrilio.english.R
import com.telrilio.english.event.ChangeStudyPlanEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.word.bean.WordbookEntity
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.utils.loadRoundImage
import com.telrilio.english.utils.toBoolean
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView
import com.melmemex.utils.changeVisible
import com.trello.rxlifecycle2.android.ActivityEvent

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.activity_wordbook_detail.*

import org.greenrobot.eventbus.EventBus

class WordBookDetailActivity : BaseActivity() {
    /**
     * Lays content under a transparent status bar with dark icons, so the blurred background
     * reaches the top of the screen.
     */
    override fun initStateBar() {
        super.initStateBar()
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, true)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wordbook_detail)
        setNavigationBack(toolbar_content)
        // Called because the layout runs full screen, so the top container adds a status-bar view
        // for that area.
        layout_container_top.addStatusBarView()
        val wordbookEntity = intent.getParcelableExtra<WordbookEntity>("WORDBOOK")
        val wordBookInfo = wordbookEntity?.wordBookInfo
        tv_wordbook_name.text = wordBookInfo?.title
        tv_wordbook_description.text = wordBookInfo?.intro
        // Missing info or a missing count shows 0 instead of "null".
        tv_wordbook_total_num.text = "${wordBookInfo?.word_num?:0}个词"
        tv_wordbook_study_time.text = "学习次数：${wordBookInfo?.studyTime?:0}"
        //加载封面图
        ic_cover.loadRoundImage(wordBookInfo?.photo, R.drawable.wordbook_fail_image, R.dimen.corner_word_book_cover)
        //加载模糊背景
        val options = RequestOptions().error(ColorDrawable(Color.WHITE)).placeholder(ColorDrawable(Color.WHITE))
        // The blurred background loads the same photo as the cover. Radius 70 and sampling 15 are
        // passed to BlurTransformation, DATA caches the source bytes on disk, and white is shown
        // while loading or on error.
        Glide.with(this)
                .load(wordBookInfo?.photo)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .apply(options.transform(BlurTransformation(70, 15)))
                .into(iv_background)
        // The schedule view is filled from the whole entity first, so getStudyWordNum below
        // already reflects the book's current plan.
        scheduleView.updateScheduleView(wordbookEntity)
        val studyStatus = WordbookStatus.parse(wordbookEntity.wordbookStatusInfo?.studyStatus)
        val isCurrent = wordbookEntity.wordbookStatusInfo?.isCurrent?.toBoolean()?:false
        val oldStudyNum = wordbookEntity.wordbookStatusInfo?.planWordNum?:0L
        // Enabled only when the chosen count differs from the saved planWordNum. For example, a
        // saved 20 and a chosen 20 leave it disabled, while a chosen 30 enables it; a missing plan
        // counts as 0.
        btn_modify_plan.isEnabled = (scheduleView.getStudyWordNum() != oldStudyNum)
        scheduleView.onChangedListener = (object : ScheduleView.OnChangedListener{
            override fun onChanged() {
                //修改按钮，点击状态
                btn_modify_plan.isEnabled = (scheduleView.getStudyWordNum() != oldStudyNum)
            }
        })
        // A book already joined or finished can be modified, and it can be switched to unless it
        // is the current one. Any other status hides modify and makes start add a new plan.
        when(studyStatus){
               WordbookStatus.JOIN_STUDY,
               WordbookStatus.FINISHED -> {
                    btn_modify_plan.changeVisible(true)
                    if(isCurrent){
                        btn_start_study.setOnClickListener {
                            //当前学习的就是本单词书,无需重复添加
                            ToastUtil.toast(this,"该词书你已经在学习啦，不能重复添加")
                        }
                    }else{
                        btn_start_study.setOnClickListener {
                            changeStudyPlan(wordbookEntity)
                        }
                    }
                   //修改
                   btn_modify_plan.setOnClickListener {
                       modifyStudyPlan(wordBookInfo, true)
                   }

               }else->{
                   //新增
                   btn_modify_plan.changeVisible(false)
                   btn_start_study.setOnClickListener {
                       modifyStudyPlan(wordBookInfo, false)
                   }
               }
        }



    }

    /**
     * Switching a plan only needs the book id. Nothing is sent when the entity or its info is
     * null.
     */
    private fun changeStudyPlan(wordbookEntity: WordbookEntity?) {
        wordbookEntity?.wordBookInfo?.let {wordBookInfo->
            WordModel.wordApi.changeStudyPlan(wordBookInfo.id)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(RxSchedulerHelper.io_main())
                    .subscribe(object : BaseSubscriber<Any>(){
                        override fun onSuccess(t: Any?) {
                            ToastUtil.toast(this@WordBookDetailActivity, "切换词书成功")
                            // Posted before finishing so the word-book center closes too,
                            // returning the user past both screens.
                            EventBus.getDefault().post(ChangeStudyPlanEvent())
                            this@WordBookDetailActivity.finish()
                        }
                    })
        }
    }

    /**
     * Adding and modifying both call addStudyPlan with the schedule view's current count. isModify
     * only changes what happens after success: a modify shows a toast and stays open, while an add
     * posts the event and closes.
     */
    private fun modifyStudyPlan(wordBookInfo: WordbookInfo?, isModify: Boolean) {
       if(wordBookInfo == null) return
        WordModel.wordApi.addStudyPlan(wordBookInfo.id, scheduleView.getStudyWordNum())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<Any>(){
                    override fun onSuccess(t: Any?) {
                        if(isModify){
                            ToastUtil.toast(this@WordBookDetailActivity, "修改成功,次日生效哦")
                        }else{
                            EventBus.getDefault().post(ChangeStudyPlanEvent())
                            ToastUtil.toast(this@WordBookDetailActivity, "添加成功")
                            this@WordBookDetailActivity.finish()
                        }
                    }
                })
    }

    companion object{
        /**
         * The entity is sent under the "WORDBOOK" key that onCreate reads with getParcelableExtra.
         */
        fun start(context: Context, wordbookEntity: WordbookEntity?){
            context.startActivity(Intent(context, WordBookDetailActivity::class.java).apply {
                putExtra("WORDBOOK", wordbookEntity)
            })
        }
    }
}
