/*
 * Gives the finished fraction: 3 of 12 yields 0.25, and a total of zero or less yields 0 instead
 * of dividing.
 */
package com.telrilio.english.module.listening.bean

data class StudyProgressInfo(val currentProgress: Int, val total: Int) {
    fun getStudyProgress(): Float {
        if (total > 0) {
            return currentProgress.toFloat() / total
        }
        return 0f
    }
}
