/*
 * Groups two nullable ListEntity collections of CourseEntity, named hot and recommend.
 */
package com.telrilio.english.module.study.bean

import com.telrilio.english.module.study.CourseEntity
import com.melmemex.netlibrary.ListEntity

data class CourseCategory(
    val hot: ListEntity<CourseEntity>?,
    val recommend: ListEntity<CourseEntity>?
)
