package com.telrilio.english.module.study

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.telrilio.english.event.FeedbackEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.upload
import com.telrilio.english.module.lesson.WatchPhotoActivity
import com.telrilio.english.module.word.ModifySentenceView
import com.telrilio.english.module.word.bean.FeedbackEntity
import com.telrilio.english.module.word.bean.FeedbackParam
import com.telrilio.english.module.word.model.WordModel
import com.telrilio.english.utils.ButtonUtils
import com.telrilio.english.utils.loadImage
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.photo.PhotoManager
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class StandardCourseBackActivity : BaseActivity() {

    private lateinit var photoManager: PhotoManager
    var imagePath: String? = null

    //当前定位的topicId
    var topicId: Long = 0

    companion object {
        /**
         * A null topicId is stored as a null extra. getLongExtra then falls back to 0 in onCreate.
         */
        fun start(context: Context, feedbackEntity: FeedbackEntity?, imagePath: String?, topicId: Long?) {
            val starter = Intent(context, StandardCourseBackActivity::class.java)
            starter.putExtra("screenShot_image", imagePath)//截屏图片地址
            starter.putExtra("FeedbackEntity", feedbackEntity)
            starter.putExtra("currentTopicId", topicId)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_standard_course_feedback)
        setCenterTitle("反馈")
        val feedbackEntity = intent.getParcelableExtra<FeedbackEntity>("FeedbackEntity")
        // A topic id of 0 means no id was passed.
        topicId = intent?.getLongExtra("currentTopicId", 0) ?: 0
        // The lambda reads imagePath when the button is clicked. Submit therefore sends the
        // current image, including a cropped photo or a deleted one.
        findViewById<TextView>(R.id.btn_feedback_submit).setOnClickListener {
            // Repeated fast taps are ignored so one feedback is not sent twice.
            if (ButtonUtils.isFastDoubleClick(R.id.btn_feedback_submit)) {
                return@setOnClickListener
            }
            uploadImageAndFeedback(feedbackEntity, imagePath)
        }
        imagePath = intent.getStringExtra("screenShot_image")
        JLog.e("FeedBackType", "imagePath:" + imagePath)
        photoManager = PhotoManager(this, false)
        // Gives PhotoManager back its saved state after the activity is recreated. On first launch
        // savedInstanceState is null.
        photoManager.onRestoreInstanceState(savedInstanceState)
        photoManager.setCropPhotoListener(object : PhotoManager.CropPhotoListener {
            override fun cropSuccess(file: File, uri: String?) {
                // A cropped photo replaces the screenshot passed in the intent.
                this@StandardCourseBackActivity.imagePath = file.absolutePath
                this@StandardCourseBackActivity.loadImage(this@StandardCourseBackActivity.imagePath)
                JLog.e("CropPhotoListener", "选择图片:" + file.absolutePath)
            }
        })
        loadImage(imagePath)
        findViewById<ImageView>(R.id.iv_delete_image).setOnClickListener {
            // Clearing the path means submit sends no image, and tapping the image opens the photo
            // chooser again.
            this@StandardCourseBackActivity.imagePath = null
            this@StandardCourseBackActivity.loadImage(this@StandardCourseBackActivity.imagePath)
        }
        findViewById<ImageView>(R.id.iv_image).setOnClickListener {
            if (!imagePath.isNullOrEmpty()) {
                WatchPhotoActivity.start(this, imagePath)
            } else {
                onChoosePhoto()
            }
        }
        // Both text boxes hold up to 140 characters. Their own submit buttons are hidden because
        // btn_feedback_submit sends the form.
        findViewById<ModifySentenceView>(R.id.editText_1).setMaxLength(140)
        findViewById<ModifySentenceView>(R.id.editText_1).setHintText("(必填）请详细描述报错原因哦~")
        findViewById<ModifySentenceView>(R.id.editText_1).hideSubmitButton()
        findViewById<ModifySentenceView>(R.id.editText_2).setMaxLength(140)
        findViewById<ModifySentenceView>(R.id.editText_2).setHintText("(必填）请详细描述报错原因哦~")
        findViewById<ModifySentenceView>(R.id.editText_2).hideSubmitButton()
        // Changing the reason clears both boxes, so text typed for one reason is never sent under
        // another. Only radio_1_6 and radio_2_5 show a box.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { group, checkedId ->
            findViewById<ModifySentenceView>(R.id.editText_1).clear()
            findViewById<ModifySentenceView>(R.id.editText_2).clear()
            when (checkedId) {
                R.id.radio_1_6 -> {
                    findViewById<ModifySentenceView>(R.id.editText_1).switchVisible(true)
                    findViewById<ModifySentenceView>(R.id.editText_2).switchVisible(false)
                }
                R.id.radio_2_5 -> {
                    findViewById<ModifySentenceView>(R.id.editText_1).switchVisible(false)
                    findViewById<ModifySentenceView>(R.id.editText_2).switchVisible(true)
                }
                else -> {
                    findViewById<ModifySentenceView>(R.id.editText_1).switchVisible(false)
                    findViewById<ModifySentenceView>(R.id.editText_2).switchVisible(false)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoManager.onSaveInstanceState(outState)
    }

    /**
     * 103 must match the request code in requestPermissions. EasyPermissions calls this method
     * again once that request is granted.
     */
    @AfterPermissionGranted(103)
    fun onChoosePhoto() {
        if (EasyPermissions.hasPermissions(this, *photoPerms)) {
            photoManager.choosePhoto()
        } else {
            val msg = getString(R.string.permissions_photo, getString(R.string.app_name))
            EasyPermissions.requestPermissions(this, msg, 103, *photoPerms)
        }
    }

    /**
     * Forwarded so PhotoManager receives the results of picking and cropping.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photoManager.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * A null or empty path shows the add-image placeholder and hides the delete button.
     */
    private fun loadImage(imagePath: String?) {
        if (imagePath.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_image).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_image))
            findViewById<ImageView>(R.id.iv_delete_image).changeVisible(false)
        } else {
            findViewById<ImageView>(R.id.iv_image).loadImage(imagePath)
            findViewById<ImageView>(R.id.iv_delete_image).changeVisible(true)
        }
    }

    /**
     * The reason is checked first, then the text, before anything is uploaded. Each failed check
     * shows a toast and sends nothing.
     */
    private fun uploadImageAndFeedback(wordFeedBack: FeedbackEntity, imageFilePath: String?) {
        val checkedRadioButtonId = findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId
        val feedbackParam = getFeedbackParam(checkedRadioButtonId)
        if (feedbackParam == null) {
            ToastUtil.toast(this, "请选择报错原因")
            return
        }

        var feedbackExplain: String? = null
        when (findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId) {
            R.id.radio_1_6 -> {
                feedbackExplain = findViewById<ModifySentenceView>(R.id.editText_1).getText()
                if (feedbackExplain.isNullOrEmpty()) {
                    ToastUtil.toast(this, "请详细描述报错原因哦~")
                    return
                }
            }
            R.id.radio_2_5 -> {
                feedbackExplain = findViewById<ModifySentenceView>(R.id.editText_2).getText()
                if (feedbackExplain.isNullOrEmpty()) {
                    ToastUtil.toast(this, "请详细描述报错原因哦~")
                    return
                }
            }
        }
        // Kept in a val for the upload callback. It stays null for reasons that have no text box.
        val feedbackExplainRef = feedbackExplain
        // With an image, the image is uploaded first and the key it returns goes with the
        // feedback. If the upload fails, no feedback is sent. Callbacks stop once the activity is
        // destroyed.
        if (!imageFilePath.isNullOrEmpty()) {
            getProgressDialog(false).show()
            upload(imageFilePath!!, 1).compose(bindUntilEvent<String>(ActivityEvent.DESTROY)).subscribe(object : Observer<String> {
                override fun onError(e: Throwable) {
                    JLog.e("uploadImageAndFeedback", "上传头像失败:$e")
                    dismissProgressDialog()
                    ToastUtil.toast(applicationContext, "上传图片失败")
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(key: String) {
                    dismissProgressDialog()
                    doFeedback(wordFeedBack, feedbackParam, feedbackExplainRef, key)
                    JLog.e("uploadImageAndFeedback", "图片上传成功:" + key)
                }
            })
        } else {
            // Without an image, the feedback is sent at once with a null key.
            doFeedback(wordFeedBack, feedbackParam, feedbackExplainRef, null)
        }
        JLog.e("wordFeedback", findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId.toString() + "")
    }

    // Maps the checked reason button to its feedback parameter; null when no reason is checked
    private fun getFeedbackParam(checkedRadioButtonId: Int): FeedbackParam? {

        // The first number is 3 for radio_1_* and 4 for radio_2_*. The second is the button's
        // index, so radio_2_3 gives FeedbackParam(4, 3).
        when (checkedRadioButtonId) {
            R.id.radio_1_1
            -> return FeedbackParam(3, 1)
            R.id.radio_1_2
            -> return FeedbackParam(3, 2)
            R.id.radio_1_3
            -> return FeedbackParam(3, 3)
            R.id.radio_1_4
            -> return FeedbackParam(3, 4)
            R.id.radio_1_5
            -> return FeedbackParam(3, 5)
            R.id.radio_1_6
            -> return FeedbackParam(3, 6)
            R.id.radio_2_1
            -> return FeedbackParam(4, 1)
            R.id.radio_2_2
            -> return FeedbackParam(4, 2)
            R.id.radio_2_3
            -> return FeedbackParam(4, 3)
            R.id.radio_2_4
            -> return FeedbackParam(4, 4)
            R.id.radio_2_5
            -> return FeedbackParam(4, 5)
            else -> {
                return null
            }
        }
    }


    /**
     * On success a FeedbackEvent is posted before the activity finishes.
     */
    private fun doFeedback(wordFeedBack: FeedbackEntity, feedbackParam: FeedbackParam, feedbackExplainRef: String?, key: String?) {
        WordModel.feedback(wordFeedBack, feedbackParam, feedbackExplainRef, key, topicId)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent<Any>(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<Any>() {
                override fun onSuccess(result: Any?) {
                    EventBus.getDefault().post(FeedbackEvent())
                    ToastUtil.toast(this@StandardCourseBackActivity, "反馈成功")
                    this@StandardCourseBackActivity.finish()

                }
            })
    }

    private val photoPerms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
