package com.telrilio.english.event

import com.telrilio.english.module.lesson.LessonEntity
import com.telrilio.english.module.listening.bean.ListenLearnEntity

/**
 * 改变lesson
 */
class ChangeCurrentTopicEvent(val lessonEntity: LessonEntity? = null, val listenLearnEntity: ListenLearnEntity? = null)
