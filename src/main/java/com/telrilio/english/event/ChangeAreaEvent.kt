/*
 * Wraps one AreaInfo in a read-only property, with no checks or other logic.
 */
package com.telrilio.english.event

import com.telrilio.english.module.user.bean.AreaInfo

class ChangeAreaEvent(val areaInfo: AreaInfo)
