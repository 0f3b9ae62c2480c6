package com.telrilio.english.module.user.bean

/**
 * The last unlocked position in one course. is_finish is 1 once the unit is passed.
 */
data class ProgressInfo(
    val course_id: Int,
    val level_id: Long,
    val unit_id: Long,
    val part_id: Long,
    val theme_id: Long,
    val topic_id: Long,
    val is_finish: Int
)
