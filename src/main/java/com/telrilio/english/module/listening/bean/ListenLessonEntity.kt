/*
 * Holds one lesson as parsed by Gson: the level, unit, part, theme and topic it belongs to, plus
 * four question lists. Each list is mapped from a differently named JSON key through
 * @SerializedName. Every field is nullable, so a response missing a key yields null here rather
 * than an empty list, and readers must null-check each list.
 */
package com.telrilio.english.module.listening.bean

import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.lesson.bean.LevelInfo
import com.telrilio.english.module.lesson.bean.PartInfo
import com.telrilio.english.module.lesson.bean.ThemeInfo
import com.telrilio.english.module.lesson.bean.TopicList
import com.telrilio.english.module.lesson.bean.UnitInfo

data class ListenLessonEntity(val levelInfo: LevelInfo?,
                              val unitInfo: UnitInfo?,
                              val partInfo: PartInfo?,
                              val themeInfo: ThemeInfo?,
                              val topicInfo: TopicList.TopicInfo?,
                              @SerializedName("words") val wordQuestions: ArrayList<ListenWordEntity>?,
                              @SerializedName("listen") val listenQuestions: ArrayList<WordQuestion>?,
                              @SerializedName("fill") val fillBlankQuestions: ArrayList<FillBlankQuestion>?,
                              @SerializedName("truedrill") val realExamQuestions: ArrayList<RealExamQuestion>?)
