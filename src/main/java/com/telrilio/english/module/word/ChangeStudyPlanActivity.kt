/*
 * Shows the user's wordbooks in a horizontal list and lets them pick one, set a daily word count
 * in scheduleView, then save that plan or switch to that wordbook. onCreate builds the adapter and
 * list, then getMyWordbook loads the data and picks a starting entity. Item clicks and the load
 * result both call updateSelect and then updateSubmitButton. Switching posts ChangeStudyPlanEvent;
 * this activity is registered on EventBus in onCreate and also closes itself when that event
 * arrives.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.event.ChangeStudyPlanEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.word.bean.WordbookEntity
import com.telrilio.english.module.word.bean.WordbookInfo
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.utils.toBoolean
import com.melmemex.OnItemChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_change_studyplan.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChangeStudyPlanActivity : BaseActivity() {
    companion object {
        /**
         * Casting to Parcelable? selects the Parcelable overload of putExtra, so a null
         * wordbookInfo is allowed and is stored under "WORDBOOK".
         */
        fun start(context: Context, wordbookInfo: WordbookInfo?) {
            val intent = Intent(context, ChangeStudyPlanActivity::class.java)
            intent.putExtra("WORDBOOK", wordbookInfo as Parcelable?)
            context.startActivity(intent)
        }
    }

    private lateinit var wordbookAdapter: WordbookAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_change_studyplan)
        EventBus.getDefault().register(this)

        setCenterTitle("我的计划")
        // Worked example: if the screen is 1080 px wide and dip2px gives 48 px for 16dp and 240 px
        // for 80dp, the gap is (1080 - 96 - 720) / 2 = 132 px. On a screen narrower than 32dp plus
        // 3 × 80dp, the result is negative.
        val displayInfo = DisplayUtil.getDisplayInfo(this@ChangeStudyPlanActivity)
        // Gap between three 80dp items laid out across the screen width minus 16dp side margins
        val itemWidth = (displayInfo.width - DisplayUtil.dip2px(this@ChangeStudyPlanActivity, 16f) * 2 - DisplayUtil.dip2px(this@ChangeStudyPlanActivity, 80f) * 3) / 2

        // The adapter starts with no data. getMyWordbook fills it later through setData.
        wordbookAdapter = WordbookAdapter(null, true)
        wordbookAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup?, view: View?, position: Int) {
                // The safe cast makes clicks on rows that do not hold a WordbookEntity do nothing.
                val currentWordbookEntity = wordbookAdapter.getItem(position) as? WordbookEntity?
                currentWordbookEntity?.let {
                    // The button state is computed after scheduleView.updateScheduleView has run
                    // for the same entity, so the word-count comparison uses this entity.
                    updateSelect(it)
                    updateSubmitButton(it)
                }
            }
        })

        wordbookAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup?, view: View?, position: Int): Boolean {
                val currentWordbookEntity = wordbookAdapter.getItem(position) as? WordbookEntity?
                currentWordbookEntity?.let {
                    when (view!!.id) {
                        R.id.btn_start_study -> {
                            // This switches the current wordbook on the server. On success the
                            // screen closes.
                            changeStudyPlan(it)
                        }
                    }
                }
                // Reports handled whenever the row holds an entity, even if the clicked child is
                // not btn_start_study.
                return currentWordbookEntity != null
            }
        })

        list_wordbook.addItemDecoration(SimpleDivider(itemWidth.toInt()))
        list_wordbook.layoutManager = LinearLayoutManager(this@ChangeStudyPlanActivity, LinearLayoutManager.HORIZONTAL, false)
        list_wordbook.adapter = wordbookAdapter
        getMyWordbook()
    }

    /**
     * A null entity disables and hides the button. Otherwise the button is enabled only while
     * scheduleView's count differs from the saved plan, and a missing plan counts as 0. Example:
     * with a plan of 20 and the view at 20, the button is disabled; moving the view to 30 enables
     * it through the listener below.
     */
    fun updateSubmitButton(wordbookEntity: WordbookEntity?) {
        if (wordbookEntity == null) {
            btn_modify_plan.isEnabled = false
            btn_modify_plan.switchVisible(false)
        } else {
            val planWordNum = wordbookEntity.wordbookStatusInfo?.planWordNum ?: 0L
            btn_modify_plan.isEnabled = scheduleView.getStudyWordNum() != planWordNum

            // Setting the listener replaces the one from any earlier selection, so only the newest
            // planWordNum is compared.
            scheduleView.onChangedListener = (object : ScheduleView.OnChangedListener {
                override fun onChanged() {
                    btn_modify_plan.isEnabled = scheduleView.getStudyWordNum() != planWordNum
                }
            })

            // JOIN_STUDY and FINISHED lead to modify mode. Every other status, including an
            // unparsed one, leads to start-study mode with isModify false.
            val studyStatus = WordbookStatus.parse(wordbookEntity.wordbookStatusInfo?.studyStatus)
            when (studyStatus) {
                WordbookStatus.JOIN_STUDY, WordbookStatus.FINISHED -> {
                    btn_modify_plan.text = "修改计划"
                    btn_modify_plan.setOnClickListener(ChangeStudyPlanOnClickListener(wordbookEntity, true))
                }

                else -> {
                    btn_modify_plan.text = resources.getString(R.string.wordbook_start_study)
                    btn_modify_plan.setOnClickListener(ChangeStudyPlanOnClickListener(wordbookEntity, false))
                }
            }
        }
    }

    /**
     * Runs on io_main and is bound to DESTROY, so onSuccess does not run after the activity is
     * destroyed.
     */
    private fun getMyWordbook() {
        WordModel.wordApi.getMyWordbook().compose(RxSchedulerHelper.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<ListEntity<WordbookEntity>>() {
                    override fun onSuccess(t: ListEntity<WordbookEntity>?) {
                        val lists = t?.lists

                        // The add button gets its handler only after a successful load. The
                        // handler passes true when the loaded list is non-empty.
                        btn_add_wordbook.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val isJoinCurrentWordbook = !(lists == null || lists!!.isEmpty())
                                WordBookActivity.start(this@ChangeStudyPlanActivity, isJoinCurrentWordbook)
                            }
                        })
                        // The schedule layout is shown only when at least one wordbook came back.
                        layout_scheduleView.switchVisible(!(lists == null || lists!!.isEmpty()))

                        wordbookAdapter.setData(lists)
                        // Prefers the entry flagged isCurrent and falls back to the first entry. A
                        // null or empty list leaves null, which clears the selection and hides the
                        // button.
                        var currentWordbookEntity = lists?.find { it.wordbookStatusInfo?.isCurrent.toBoolean() }
                        if (currentWordbookEntity == null && (lists != null && !lists.isEmpty())) {
                            currentWordbookEntity = lists!![0]
                        }
                        updateSelect(currentWordbookEntity)
                        updateSubmitButton(currentWordbookEntity)
                    }
                })
    }


    /**
     * The adapter highlights items by wordBookInfo. A null entity clears the highlight.
     */
    fun updateSelect(wordbookEntity: WordbookEntity?) {
        scheduleView.updateScheduleView(wordbookEntity)
        wordbookAdapter.selectWordBookInfo = wordbookEntity?.wordBookInfo
        wordbookAdapter.notifyDataChanged()
    }


    /**
     * Returns without a request when there is no wordBookInfo. Otherwise it sends the book id with
     * scheduleView's current count. The toast text depends on isModify.
     */
    private fun addStudyPlan(wordbookEntity: WordbookEntity?, isModify: Boolean) {
        if (wordbookEntity == null || wordbookEntity.wordBookInfo == null) {
            return
        }
        val wordBookInfo = wordbookEntity!!.wordBookInfo
        WordModel.wordApi.addStudyPlan(wordBookInfo!!.id, scheduleView.getStudyWordNum())


                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        if (isModify) {
                            ToastUtil.toast(this@ChangeStudyPlanActivity, "修改成功,次日生效哦")
                        } else {
                            ToastUtil.toast(this@ChangeStudyPlanActivity, "添加成功")
                        }
                    }
                })
    }

    /**
     * Posting the event closes every registered subscriber, including this activity through
     * onReceiveEvent, in addition to the explicit finish.
     */
    private fun changeStudyPlan(wordbookEntity: WordbookEntity?) {
        if (wordbookEntity == null || wordbookEntity.wordBookInfo == null) {
            return
        }
        val wordBookInfo = wordbookEntity!!.wordBookInfo
        WordModel.wordApi.changeStudyPlan(wordBookInfo!!.id)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        ToastUtil.toast(this@ChangeStudyPlanActivity, "切换词书成功")
                        EventBus.getDefault().post(ChangeStudyPlanEvent())
                        finish()
                    }
                })
    }


    /**
     * Finishes on any ChangeStudyPlanEvent, including the one this activity posts itself.
     */
    @Subscribe
    fun onReceiveEvent(changeStudyPlanEvent: ChangeStudyPlanEvent) {
        finish()
    }


    /**
     * Dismissed in onDestroy when it is set.
     */
    private var confirmDialog: MaterialDialog? = null

    /**
     * Inner so it can call addStudyPlan. The entity and mode are fixed when updateSubmitButton
     * installs it, and entities without wordBookInfo are ignored.
     */
    inner class ChangeStudyPlanOnClickListener(val wordbookEntity: WordbookEntity?, val isModify: Boolean) : View.OnClickListener {

        override fun onClick(v: View?) {
            wordbookEntity?.let {
                if (it.wordBookInfo != null) {
                    addStudyPlan(it, isModify)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        confirmDialog?.dismiss()
    }
}
