/*
 * nextTopicInfo defaults to null, while showUpdateStar is a var defaulting to false, so holders
 * can change it later.
 */
package com.telrilio.english.event

import com.telrilio.english.module.lesson.bean.UnlockTopicInfo

class UnLockEvent(val nextTopicInfo: UnlockTopicInfo? = null, var showUpdateStar: Boolean = false)
