package com.telrilio.english.module.user.bean

/**
 * One element of UserEntity.userProgressList: the progress of one course.
 */
data class UserProgressList(
    val userProgressInfo: ProgressInfo?
)
