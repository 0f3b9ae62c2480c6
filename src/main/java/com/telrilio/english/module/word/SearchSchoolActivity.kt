/*
 * Lets the user search schools by name and join one of them. Each edit of the text field triggers
 * searchSchool, whose results fill the list. Tapping a row opens a confirmation dialog, and its
 * positive button calls joinSchool. A successful join shows a toast, posts a ChangeSchoolEvent on
 * the default EventBus and closes the screen. The confirmDialog field is shared with onDestroy so
 * an open dialog is dismissed with the activity.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.event.ChangeSchoolEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.word.bean.SchoolEntity
import com.telrilio.english.module.word.model.WordModel
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.LoadMoreRecycler

import org.greenrobot.eventbus.EventBus

/**
 * 加入学校界面
 */
class SearchSchoolActivity : BaseActivity() {

    /**
     * Only the most recently shown dialog is tracked, since each tap on a row reassigns this
     * field.
     */
    private var confirmDialog: MaterialDialog? = null

    /**
     * Assigned in onCreate before the item click listener that reads it is registered.
     */
    private lateinit var schoolAdapter: SchoolAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_school)
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onBackPressed() }
        schoolAdapter = SchoolAdapter()
        findViewById<LoadMoreRecycler>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<LoadMoreRecycler>(R.id.recyclerView).adapter = schoolAdapter
        findViewById<EditText>(R.id.editText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let {
                    // Every non-empty edit starts its own search request and none is cancelled; a
                    // response is shown only if its keyword still matches the field. Clearing the
                    // field sends nothing and leaves the old results.
                    if (it.isNotEmpty()){
                        searchSchool(it)
                    }
                }
            }
        })
        schoolAdapter.setOnItemClickListener { _, _, position ->
            val item = schoolAdapter.getItem(position)
            // getItem can return null for the given position, in which case the tap does nothing.
            item?.let {
                showConfirmDialog(it)
            }

        }
    }

    private fun searchSchool(keyword: String) {
        WordModel.wordApi.searchSchool(keyword)
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<ListEntity<SchoolEntity>>() {
                    override fun onSuccess(t: ListEntity<SchoolEntity>?) {
                        // Drops responses that arrive out of date. For example, if the user types
                        // "ab" and then "abc", a late reply for "ab" no longer equals the field
                        // text and is ignored.
                        if (keyword != findViewById<EditText>(R.id.editText).text.toString()) return
                        // Receives null when the response body is null. The string is the text
                        // shown when nothing matches.
                        findViewById<LoadMoreRecycler>(R.id.recyclerView).handleSuccess(t?.lists, "没有搜索到相关学校")
                    }
                })
    }

    private fun showConfirmDialog(schoolEntity: SchoolEntity) {
        // A null school or title is rendered as "null" by the string template.
        confirmDialog = MaterialDialog.Builder(this)
                .title("提醒")
                .content("是否加入“${schoolEntity.school?.title}”战队？\n(暂不支持修改哦)")
                .onPositive({ _, _ ->
                    joinSchool(schoolEntity)
                })
                .positiveText("是")
                .negativeText("否")
                .show()
    }

    private fun joinSchool(schoolEntity: SchoolEntity) {
        // The whole entity is passed on, and the same instance is later carried by the event.
        WordModel.joinSchool(schoolEntity)
                .compose(RxSchedulerHelper.io_main())
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        ToastUtil.toast(this@SearchSchoolActivity, "加入成功")
                        // Posted before finish so listeners elsewhere learn the newly joined
                        // school.
                        EventBus.getDefault().post(ChangeSchoolEvent(schoolEntity))
                        finish()
                    }
                })
    }

    companion object {
        fun start(context: Context) {
            // The intent carries no extras, so the screen always opens with an empty search.
            context.startActivity(Intent(context, SearchSchoolActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog from outliving the activity's window.
        confirmDialog?.dismiss()
    }
}
