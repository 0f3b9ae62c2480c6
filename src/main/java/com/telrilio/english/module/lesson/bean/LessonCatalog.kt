/*
 * Catalog row with a default list type of 2 and optional nested info parts.
 */
package com.telrilio.english.module.lesson.bean

/**
 * 课程目录
 */

data class LessonCatalog(
        val listType: Int = 2,

        val levelTitle: Int? = 0,

        val unitInfo: UnitInfo? = null,

        val starNumberInfo: StarNumberInfo? = null,

        val unlockStatusInfo: UnlockStatusInfo? = null,

        val levelInfo: LevelInfo? = null

) {

        /**
         * A null unlock status reads as unlocked, since null never equals 0.
         */
        val isLocked: Boolean get() = unlockStatusInfo?.status == 0

}
