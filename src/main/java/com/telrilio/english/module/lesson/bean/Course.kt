/*
 * Groups a course's info, package info and purchase relation, and any of them may be null.
 */
package com.telrilio.english.module.lesson.bean

data class Course(
    val courseInfo: CourseInfo?,
    val coursePackageInfo: CoursePackageInfo?,
    val courseBuyRelInfo: CourseBuyRelInfo?
)
