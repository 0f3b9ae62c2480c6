package com.telrilio.english.module.word

import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.word.bean.WordLearnPage

/**
 * fragment翻页监听
 */
interface ChangeNextPageListener {

    /**
     * 监听要打开哪个页面
     */
    fun onPageNext(type : Int)

    /**
     * 监听需要展示的页面内容对象
     */
    fun getWordLearnPage(position : Int) : WordLearnPage?

    /**
     * 需要更新本地缓存
     */
    fun updateLocalCache()

    /**
     * 监听点击查看单词详情
     */
    fun watchWordDetail(wordsInfo : CourseWordsInfo?)

    /**
     * 答完题的后续
     */
    fun doAfterAnswered(wordLearnPage: WordLearnPage?)
}
