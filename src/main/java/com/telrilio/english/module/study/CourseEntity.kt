package com.telrilio.english.module.study

import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CoursePackageInfo
import com.telrilio.english.module.lesson.bean.LevelInfo
import com.telrilio.english.module.study.bean.LearnCourseInfo

/**
 * @Description:  课程基本信息--学习->课程列表
 */
class CourseEntity(
    val levelInfo: LevelInfo?,
    val courseInfo: CourseInfo?,
    val learningCourseInfo: LearnCourseInfo?,   //  学习单元信息
    val seriesInfo: SeriesInfo?,
    val userCourseInfo: UserCourseInfo?,
    val activationstatus: Int,
    val coursePackageInfo: CoursePackageInfo?,  // 套餐信息
    @SerializedName("CourseBuyInfo") // 购买记录
    val courseBuyInfo: CourseBuyInfo?,
    val buy_status: Int,
    val cover_image: String?,
    @SerializedName(value = "CourseBuyCount")
    val courseBuyCount: Int
)
