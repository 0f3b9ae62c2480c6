/*
 * Shows the word-book center: it loads every word book from the server, groups them by their
 * word-book group, and hands the sorted groups to an expandable adapter. Tapping a book opens
 * WordBookDetailActivity with that book. When the screen was opened without a study plan, back
 * presses are held by a reminder dialog. A ChangeStudyPlanEvent from the detail screen closes this
 * screen, so it only stays open until a plan is added or switched.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.event.ChangeStudyPlanEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.word.bean.WordbookEntity
import com.telrilio.english.module.word.bean.WordbookGroup
import com.telrilio.english.module.word.bean.WordbookGroupEntity
import com.telrilio.english.module.word.model.WordModel
import com.melmemex.OnChildClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_wordbook.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WordBookActivity : BaseActivity() {

    /**
     * Defaults to true, so back works normally unless the caller passed false explicitly.
     */
    private var hasStudyPlan = true
    private lateinit var wordbookGroupAdapter: WordbookGroupAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_wordbook)
        setCenterTitle("词书中心")
        hasStudyPlan = intent.getBooleanExtra("has_study_plan", true)
        // Registered so that onReceiveEvent can close this screen once a plan is chosen on the
        // detail screen.
        EventBus.getDefault().register(this)
        wordbookGroupAdapter = WordbookGroupAdapter()
        wordbookGroupAdapter.onChildClickListener = (object :OnChildClickListener{
            override fun onChildClick(parent: ViewGroup?, v: View?, groupPosition: Int, childPosition: Int): Boolean {

                // Negative positions are rejected before indexing; a child index past the group's
                // list yields null through getOrNull, and the click is reported as unhandled.
                if(groupPosition >= 0 && childPosition >= 0){
                    val wordbookGroup = wordbookGroupAdapter.getItem(groupPosition)
                    val wordbookEntity = wordbookGroup.list?.getOrNull(childPosition)
                    wordbookEntity?.let {
                        WordBookDetailActivity.start(this@WordBookActivity, it)
                        // Returning true marks the click as consumed only when a book was actually
                        // found and opened.
                        return true
                    }
                }
                return false
            }
        })
        recyclerView.adapter = wordbookGroupAdapter
        getAllWordbook()
    }

    /**
     * Requests run on IO and deliver on the main thread, and the subscription is dropped at
     * DESTROY, so onSuccess never touches views after the activity is gone.
     */
    private fun getAllWordbook(){
        WordModel.wordApi.getAllWordbook()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<ListEntity<WordbookEntity>>(){
                    override fun onSuccess(allWordbooks: ListEntity<WordbookEntity>?) {
                        val list = allWordbooks?.lists
                        val wordbookGroups = mutableListOf<WordbookGroupEntity>()
                        // Books are grouped by using their group object as the key, so two books
                        // share a list only when their group values are equal as map keys; books
                        // with a null group are dropped.
                        val wordbookMap = hashMapOf<WordbookGroup, ArrayList<WordbookEntity>>()
                        if(list != null && list.isNotEmpty()){
                            list.forEach {
                                val wordbookGroup = it.wordbookGroup
                                if(wordbookGroup != null){
                                    // Creates the list on first sight of a group and appends
                                    // afterwards. For example, A(g1), B(g2), C(g1) gives g1 to [A,
                                    // C] and g2 to [B].
                                    val wordList = wordbookMap[wordbookGroup] ?: arrayListOf()
                                    wordList.add(it)
                                    wordbookMap[wordbookGroup] = wordList
                                }
                            }
                        }
                        wordbookMap.forEach {
                            wordbookGroups.add(WordbookGroupEntity(it.key, it.value))
                        }
                        // HashMap iteration order is unspecified, so groups are ordered by their
                        // sort value; a null sort sorts before any number.
                        if(wordbookGroups.size > 1) wordbookGroups.sortBy { it.wordbookGroup?.sort }
                        // An empty or null response still replaces the adapter data with an empty
                        // list.
                        wordbookGroupAdapter.data = wordbookGroups
                        wordbookGroupAdapter.notifyDataChanged()

                    }
                })
    }

    /**
     * Without a study plan the user is asked to pick a book first; only the negative button
     * performs the real back navigation.
     */
    override fun onBackPressed() {
        if(hasStudyPlan){
            super.onBackPressed()
        }else{
            remindDialog = MaterialDialog.Builder(this@WordBookActivity)
                    .title(R.string.remind)
                    .content("背单词前，需先选择一本单词书哦")
                    .positiveText("选择词书")
                    .negativeText("我再想想")
                    .onNegative {  _, _ ->
                        super.onBackPressed()
                    }.build()
            remindDialog?.show()
        }
    }

    /**
     * The dialog is dismissed so it does not outlive the activity window.
     */
    override fun onDestroy() {
        super.onDestroy()
        remindDialog?.dismiss()
    }

    companion object{
        /**
         * hasStudyPlan is passed as the extra that onCreate reads back with the same key.
         */
        fun start(context: Context, hasStudyPlan: Boolean){
            context.startActivity(Intent(context, WordBookActivity::class.java).apply {
                putExtra("has_study_plan", hasStudyPlan)
            })
        }
    }

    private var remindDialog : MaterialDialog? = null

    /**
     * Fires when the detail screen adds or switches a plan; this list closes so the user returns
     * past it.
     */
    @Subscribe
    fun onReceiveEvent(changeStudyPlanEvent: ChangeStudyPlanEvent){
        finish()
    }
}
