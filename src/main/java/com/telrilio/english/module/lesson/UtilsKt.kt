/*
 * Helpers for the lesson screens. They map topic types to icons, course ids to purchase pages,
 * quiz text to answer lists and star counts to feedback text, and slide views in or out. They
 * share no state, so each function can be called on its own in any order.
 */
package com.telrilio.english.module.lesson

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat

import com.telrilio.english.R
import com.telrilio.english.common.Constant.StaticHtml
import com.telrilio.english.module.lesson.bean.CourseInfo
import com.telrilio.english.module.lesson.bean.CoursePackageInfo
import com.melmemex.utils.MD5Utils
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible

/**
 * Any topic type not listed below, including ones added later, falls through to the listening
 * icon. The result is nullable because ContextCompat.getDrawable is.
 */
fun getDrawableByTopicType(context: Context, topicType: TopicType): Drawable? {
    val drawableRes = when (topicType) {
        TopicType.DIALOGUE -> {
            R.drawable.ic_course_dialogue
        }
        TopicType.VOCABULARY_LEARNING, TopicType.VOCABULARY_GAME -> {
            R.drawable.ic_course_vocabulary
        }
        TopicType.LETTERS_NUMBERS -> {
            R.drawable.ic_course_letters_numbers
        }
        TopicType.SPEAKING -> {
            R.drawable.ic_course_speaking
        }
        TopicType.MATCHING -> {
            R.drawable.ic_course_matching
        }
        TopicType.GRAMMAR, TopicType.GRAMMAR_LEARNING-> {
            R.drawable.ic_course_grammar
        }
        TopicType.PHONETIC -> {
            R.drawable.ic_course_phonetic
        }
        TopicType.NON_SPEAKING -> {
            R.drawable.ic_course_non_speaking
        }
        else -> {
            R.drawable.ic_course_listening
        }
    }
    return ContextCompat.getDrawable(context, drawableRes)
}

fun stringToMD5(string: String): String = MD5Utils.stringToMD5(string)

/**
 * The JVM name is needed because this extension and the top-level function above would otherwise
 * both compile to a static stringToMD5(String) and clash.
 */
@JvmName("stringToMD5Ext")
fun String.stringToMD5(): String = stringToMD5(this)

/**
 * Only these fixed course ids have a page. A null or unknown id returns null, so callers must
 * handle a missing link.
 */
fun getBuyLinkByCourseId(courseId: Int?): String? {
    return when (courseId) {
        1 -> StaticHtml.BUY_LESSON
        8 -> StaticHtml.CET4_INTRO
        9 -> StaticHtml.CET4_ADVANCED
        11 -> StaticHtml.CET6_FIRST
        12 -> StaticHtml.CET6_SECOND
        18 -> StaticHtml.CET4_LISTEN
        19 -> StaticHtml.CET6_LISTEN
        else -> null
    }
}


/**
 * Course 1 always goes to the lesson list, even when a package URL is supplied. For other courses
 * the package's buy_url wins unless it is null or empty; then the fixed per-course page is used,
 * which may still be null.
 */
fun getRechargeLinkByCourseId(courseInfo: CourseInfo?, packageInfo: CoursePackageInfo? = null): String? {
    val id = courseInfo?.id
    var link: String? = null
   if (id == 1) {
       link = StaticHtml.LESSON_LIST
    } else {
       link = packageInfo?.buy_url
       if (link.isNullOrEmpty()) {
           link = getBuyLinkByCourseId(id)
       }
   }
    return link
}

/**
 * Pulls out each text enclosed in a pair of '/' characters. The slash positions are paired in
 * order, first with second and third with fourth, and a leftover odd slash is ignored. For
 * example, "a /cat/ b /dog/" has slashes at 2, 6, 10 and 14, giving ranges 2..6 and 10..14 and the
 * result ["cat", "dog"].
 */
fun getRightList(question: String): ArrayList<String> {
    val lineInfoList = ArrayList<Int>()
    var index = 0
    question.forEach {
        if (it == '/') {
            lineInfoList.add(index)
        }
        index ++
    }
    val indexList = ArrayList<IntRange>()
    val iterator = lineInfoList.iterator()
    println("----->>")
    while (iterator.hasNext()) {
        val start = iterator.next()
        if (iterator.hasNext()) {
            val end = iterator.next()
            indexList.add(start..end)
            println("start:$start,end:$end")
        }
    }
    val resultList = arrayListOf<String>()
    indexList.forEach {
        // The IntRange overload of substring is inclusive at both ends, so the line keeps its
        // enclosing slashes, for example "/cat/".
        val line = question.substring(it)
        // strip the '/' characters from both ends of the line
        var startIndex = 0
        var endIndex = line.length - 1
        var isFillLeft = true
        // The loop scans forward until it finds a non-slash character, then backward from the end.
        // If the line is all slashes, such as "//", startIndex passes endIndex and the result is
        // an empty string.
        while (startIndex <= endIndex) {
            val char = line[
                    if (isFillLeft) {
                        startIndex
                    } else {
                        endIndex
                    }
            ]
            val isLineBank = char == '/'
            if (isFillLeft) {
                if (!isLineBank) {
                    isFillLeft = false
                } else {
                    startIndex++
                }
            } else {
                if (isLineBank) {
                    endIndex--
                } else {
                    break
                }
            }
        }
        resultList.add(line.subSequence(startIndex, endIndex+1).toString())
    }
    return resultList
}

/**
 * The view slides by the height of the submit button, between that offset and its resting
 * position.
 */
fun View.updateVisible(isShow: Boolean, withAnim: Boolean) {
    val animDistance = resources.getDimension(R.dimen.height_submit_button)
    if (withAnim) {
        val animator = if (isShow) {
            ObjectAnimator.ofFloat(this, "translationY", animDistance, 0f)
        } else {
            ObjectAnimator.ofFloat(this, "translationY", 0f, animDistance)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The view is made visible when the slide-in starts, so the whole movement can be
                // seen.
                if (isShow) {
                    switchVisible(true)
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // The view is hidden only after the slide-out ends; hiding it earlier would cut
                // the animation off.
                if (!isShow) {
                    switchVisible(false)
                }
            }
        })

        animator.duration = 300
        animator.start()
    } else {
        changeVisible(isShow)
    }
}

/**
 * Star counts 0 to 4 each map to a fixed message. Any other value, including negative numbers,
 * returns an empty string.
 */
fun getDescriptionByStar(start: Int): String {
    return when(start) {
        0 -> "再试一次能更好哦!"
        1 -> "干得好,继续努力哦!"
        2 -> "很不错,你可以做的更好!"
        3 -> "非常好,离完美就差一步了!"
        4 -> "太棒了,保持你的优秀哦!"
        else -> ""
    }
}
