/*
 * When its request succeeds, saves the user entity it was built with through UserManager, using
 * the activity as context. The progress dialog is passed to BaseSubscriber to handle.
 */
package com.telrilio.english.module.lesson

import com.telrilio.english.common.UserManager
import com.telrilio.english.http.BaseSubscriber
import com.telrilio.english.module.user.bean.UserEntity
import com.melmemex.widget.ProgressDialog

class ModifyFeedBackSubscriber(private val activity: NormalLessonActivity, private val userEntity: UserEntity, dialog: ProgressDialog) : BaseSubscriber<Any>(dialog) {

    override fun onSuccess(t: Any?) {
        UserManager.saveUserEntity(activity, userEntity)
    }
}
