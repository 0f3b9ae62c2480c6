/*
 * Shows the signed-in user's nickname, gender, age bracket, area and avatar from the entity cached
 * by UserManager, and lets each one be edited. Each edit sends one field to the profile API. Only
 * on success does it update the view, write the changed field back into the cached entity and show
 * a toast. Avatar and nickname changes are also posted on EventBus. Area changes arrive as a
 * ChangeAreaEvent through the EventBus registration made in onCreate. Photo picking goes through
 * PhotoManager, which needs permission checks, forwarded activity results and saved and restored
 * state, and every request is bound to the DESTROY lifecycle event.
 */
package com.telrilio.english.module.user

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.telrilio.english.R
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.ChangeAreaEvent
import com.telrilio.english.event.ChangeHeadImgEvent
import com.telrilio.english.event.ChangeNicknameEvent
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.common.upload
import com.telrilio.english.module.user.bean.AreaInfo
import com.telrilio.english.module.user.model.UserModel
import com.telrilio.english.utils.loadHeadImg
import com.melmemex.app.BaseActivity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.melmemex.photo.PhotoManager
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_user_profile.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class UserProfileActivity : BaseActivity() {
    /**
     * Assigned in onCreate; being lateinit, onSaveInstanceState and onActivityResult depend on
     * onCreate having run first.
     */
    private lateinit var photoManager:PhotoManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_user_profile)
        setCenterTitle("我的详情")
        EventBus.getDefault().register(this)

        val userEntity = UserManager.getUserEntity(this)
        tv_nickname.text = userEntity?.userInfo?.nickname
        // Gender.parse receives the stored value, which may be null when no entity is cached, and
        // only the resulting displayName is shown.
        tv_gender.text = Gender.parse(userEntity?.userInfo?.gender).displayName
        tv_year.text = userEntity?.userInfo?.year
        //显示省市
        initAreaInfo(userEntity?.areaInfo)
        iv_headImg.loadHeadImg(userEntity?.userInfo?.avatar)
        photoManager = PhotoManager(this, true)
        // A finished crop hands the cropped file to modifyHeadImage, which starts the
        // upload-then-update chain.
        photoManager.cropPhotoListener = object : PhotoManager.CropPhotoListener {
            override fun cropSuccess(file: File, path: String?) {
                modifyHeadImage(file)
            }
        }
        // Passes the saved bundle, which is null on a fresh launch, to PhotoManager; it pairs with
        // the save in onSaveInstanceState.
        photoManager.onRestoreInstanceState(savedInstanceState)
        val dialogItems = arrayListOf("拍照", "相册")
        layout_headImg.setOnClickListener {
            // The index follows dialogItems order: 0 takes a photo, 1 opens the album, and any
            // other index does nothing.
            MaterialDialog.Builder(this@UserProfileActivity).items(dialogItems).itemsCallback { _, _, index, _ ->
                when (index) {
                    0 -> onTakePhoto()
                    1 -> onChoosePhoto()
                }
            }.show()
        }
        layout_nickname.setOnClickListener {
            modifyNickName()
        }

        // UNKNOW is removed, so only concrete genders can be chosen; the dialog index points into
        // this filtered list, not into Gender.values().
        val genders = Gender.values().filter { it != Gender.UNKNOW }
        layout_gender.setOnClickListener {
            MaterialDialog.Builder(this@UserProfileActivity).items(genders.map { it.displayName }).itemsCallback { _, _, index, _ ->
                modifyGender(genders[index])
            }.show()
        }
        // The chosen label string itself is sent to the server as the year and shown unchanged.
        val years = arrayListOf("70前", "70后", "80后", "90后", "00后", "10后")
        layout_year.setOnClickListener {
            MaterialDialog.Builder(this@UserProfileActivity).items(years).itemsCallback { _, _, index, _ ->
                modifyYear(years[index])
            }.show()
        }

        layout_area.setOnClickListener {
            // No result is read here; the area is applied in onReceivedChangeAreaEvent when a
            // ChangeAreaEvent is posted.
            ChooseAreaActivity.start(this)
        }
    }



    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoManager.onSaveInstanceState(outState)

    }

    /**
     * Shows "province city" joined by a space only when both names are non-empty; a null areaInfo
     * or a missing city clears the field.
     */
    fun initAreaInfo(areaInfo: AreaInfo?) {
        val provinceName = areaInfo?.province_name
        val cityName = areaInfo?.city_name
        if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
            tv_area.text = "$provinceName $cityName"
        } else {
            tv_area.text = null
        }
    }

    /**
     * The same two storage permissions gate both the camera and the album flows.
     */
    private val photoPerms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * 102 is the permission request code; when EasyPermissions reports it granted, the annotation
     * calls this method again, the check passes, and takePhoto runs.
     */
    @AfterPermissionGranted(102)
    fun onTakePhoto() {
        if (EasyPermissions.hasPermissions(this, *photoPerms)) {
            // Already have permission, do the thing
            photoManager.takePhoto()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_photo, getString(R.string.app_name)),
                    102, *photoPerms)
        }
    }

    /**
     * Same pattern as onTakePhoto with request code 103, ending in choosePhoto once granted.
     */
    @AfterPermissionGranted(103)
    fun onChoosePhoto() {
        if (EasyPermissions.hasPermissions(this, *photoPerms)) {
            // Already have permission, do the thing
            photoManager.choosePhoto()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_photo, getString(R.string.app_name)),
                    103, *photoPerms)
        }
    }


    @Subscribe
    fun onReceivedChangeAreaEvent(event: ChangeAreaEvent) {
        // Scheduling is left to whatever UserModel.modifyArea returns; the subscription is dropped
        // when the activity is destroyed.
        UserModel.modifyArea(event).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                    override fun onSuccess(data: Any?) {
                        // Only onSuccess is overridden, so the label and the cache change only
                        // after the server accepts the new area.
                        initAreaInfo(event.areaInfo)
                        val userEntity = UserManager.getUserEntity(this@UserProfileActivity)
                        userEntity?.apply {
                            areaInfo = event.areaInfo
                        }
                        // If no entity was cached, userEntity is null and null is what gets saved.
                        UserManager.saveUserEntity(this@UserProfileActivity, userEntity)
                        ToastUtil.toast(this@UserProfileActivity, "修改成功")
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded unfiltered with its request code, leaving PhotoManager to
        // decide which ones it handles.
        photoManager.handleActivityResult(requestCode, resultCode, data)
    }


    fun modifyYear(year: String) {
        UserModel.userApi.modifyUserProfile(year = year).compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                    override fun onSuccess(data: Any?) {
                        tv_year.text = year
                        val userEntity = UserManager.getUserEntity(this@UserProfileActivity)
                        // The block runs only when both the entity and its userInfo exist;
                        // otherwise nothing is set and the entity is saved unchanged.
                        userEntity?.userInfo?.apply {
                            userEntity.userInfo?.year = year
                        }
                        UserManager.saveUserEntity(this@UserProfileActivity, userEntity)
                        ToastUtil.toast(this@UserProfileActivity, "修改成功")
                    }
                })

    }

    fun modifyGender(gender: Gender) {
        // The server receives gender.value, while the screen shows gender.displayName.
        UserModel.userApi.modifyUserProfile(gender = gender.value).compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                    override fun onSuccess(data: Any?) {
                        tv_gender.text = gender.displayName
                        val userEntity = UserManager.getUserEntity(this@UserProfileActivity)
                        userEntity?.userInfo?.apply {
                            userEntity.userInfo?.gender = gender.value
                        }
                        UserManager.saveUserEntity(this@UserProfileActivity, userEntity)
                        ToastUtil.toast(this@UserProfileActivity, "修改性别成功")
                    }
                })

    }

    private fun modifyHeadImage(file: File) {
        // The dialog is shown by hand because the upload uses plain Consumers, not BaseSubscriber;
        // both the success and error consumers dismiss it.
        getProgressDialog(false).show()
        upload(file, 1).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(Consumer { headImg ->
                    dismissProgressDialog()
                    // The value emitted by upload becomes the avatar argument; this second request
                    // brings its own progress dialog through BaseSubscriber.
                    UserModel.userApi.modifyUserProfile(avatar = headImg)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .compose(RxSchedulerHelper.io_main())
                            .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                                override fun onSuccess(data: Any?) {
                                    // Lets other EventBus subscribers holding the avatar refresh
                                    // before this screen reloads its own image.
                                    EventBus.getDefault().post(ChangeHeadImgEvent(headImg))
                                    val userEntity = UserManager.getUserEntity(this@UserProfileActivity)
                                    userEntity?.userInfo?.apply {
                                        userEntity.userInfo?.avatar = headImg
                                    }
                                    UserManager.saveUserEntity(this@UserProfileActivity, userEntity)
                                    iv_headImg.loadHeadImg(headImg)
                                    ToastUtil.toast(this@UserProfileActivity, "头像修改成功")
                                }

                            })
                }, Consumer<Throwable> { _ ->
                    dismissProgressDialog()
                    // Only upload failures reach this consumer; a failed profile update is handled
                    // inside the inner BaseSubscriber.
                    ToastUtil.toast(this@UserProfileActivity, "上传头像失败")
                })
    }

    /**
     * Kept in a field so the cancel and input callbacks, built before the dialog exists, can
     * dismiss it.
     */
    var modifyNickNameDialog: MaterialDialog? = null

    private fun modifyNickName() {
        // The current text is captured before the dialog opens, so an unchanged submission can be
        // detected.
        val nickname = tv_nickname.text
        // autoDismiss(false) keeps the dialog open on empty input, so each exit path dismisses it
        // explicitly; inputRange limits the name to 12 characters.
        modifyNickNameDialog = MaterialDialog.Builder(this)
                .title("修改昵称")
                .negativeText(R.string.cancel)
                .onNegative(MaterialDialog.SingleButtonCallback { _, _ -> modifyNickNameDialog?.dismiss() })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(0, 12)
                .autoDismiss(false)
                .input("请输入新的昵称", tv_nickname.text, true) { _, charSequence ->
                    if (TextUtils.isEmpty(charSequence)) {
                        // Empty input only shows a toast; the dialog stays open for another try.
                        ToastUtil.toast(this, "昵称不能为空")
                        return@input
                    }
                    modifyNickNameDialog?.dismiss()
                    val newNickName = charSequence.toString()
                    // Submitting the same name closes the dialog without sending a request.
                    if (newNickName == nickname) {
                        return@input
                    }
                    UserModel.userApi.modifyUserProfile(nickname = newNickName).compose(RxSchedulerHelper.io_main())
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                                override fun onSuccess(data: Any?) {
                                    tv_nickname.text = newNickName
                                    // The label is updated and the event posted before the cached
                                    // entity is saved.
                                    EventBus.getDefault().post(ChangeNicknameEvent(newNickName))
                                    ToastUtil.toast(this@UserProfileActivity, "修改昵称成功")
                                    val userEntity = UserManager.getUserEntity(this@UserProfileActivity)
                                    userEntity?.userInfo?.apply {
                                        userEntity.userInfo?.nickname = newNickName
                                    }
                                    UserManager.saveUserEntity(this@UserProfileActivity, userEntity)
                                }
                            })

                }
                .show()

    }

    companion object {
        /**
         * Needs no extras, since the screen reads everything it shows from UserManager.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, UserProfileActivity::class.java))
        }
    }
}
