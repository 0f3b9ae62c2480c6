/*
 * Tracks study position in a wordbook: a page index into wordLearnPageList and a group index over
 * totalCount words split into groups of ten. Callers fill the page list and totalCount, then
 * advance with next and nextGroup after checking hasNext and hasNextGroup, since neither advance
 * checks bounds.
 */
package com.telrilio.english.module.word

import com.telrilio.english.module.word.bean.WordLearnPage

open class BaseStudyWordProgress(val wordbookId: Long) {
    var currentGroup: Long = 0
    var currentProgress: Int = 0
    val wordLearnPageList: ArrayList<WordLearnPage> = arrayListOf()
    var totalCount = 0L

    fun getGroup(): Long = currentGroup

    fun hasNext(): Boolean {
        // False on the last page or past it, and on an empty list.
        return !wordLearnPageList.isEmpty() && currentProgress < wordLearnPageList.size - 1
    }

    fun isEmpty(): Boolean {
        return wordLearnPageList.isEmpty()
    }

    fun next() {
        currentProgress++
    }

    /**
     * Returns null once currentProgress runs past the end of the list.
     */
    fun getCurrentLearnPage(): WordLearnPage? = wordLearnPageList.getOrNull(currentProgress)

    fun getWordLearnPage(position: Int): WordLearnPage? {
        return wordLearnPageList.getOrNull(position)
    }

    // Number of words in the current group; groups hold 10 words, the last one the remainder
    fun getGroupNum(): Long {
        val yu = totalCount % 10
        // Example: totalCount 23 gives yu 3 and totalGroup 3, so groups 0 and 1 hold 10 words and
        // group 2 holds 3.
        val totalGroup = totalCount / 10 + if (yu == 0L) 0 else 1
        println("totalGroup:$totalGroup")

        if (yu == 0L) {
            return 10L
        } else {
            if (currentGroup < totalGroup - 1) {
                return 10L
            } else {
                return yu
            }
        }
    }

    fun nextGroup() {
        currentGroup++
    }

    fun hasNextGroup(): Boolean {
        val yu = totalCount % 10
        val totalGroup = totalCount / 10 + if (yu == 0L) 0 else 1
        return currentGroup < totalGroup - 1
    }
}
