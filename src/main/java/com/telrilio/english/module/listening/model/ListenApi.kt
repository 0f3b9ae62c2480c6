/*
 * Retrofit declarations for the vocabulary notebook endpoints. Each method issues a GET whose
 * arguments become query parameters, and returns an RxJava Observable of the server's HttpResult
 * envelope. Parameters declared nullable default to null, and Retrofit leaves a null query value
 * out of the request.
 */
package com.telrilio.english.module.listening.model

import com.telrilio.english.module.listening.bean.VocabularyEntity
import com.telrilio.english.module.word.bean.WordDetailEntity
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ListenApi {
    /**
     * 获取单词课程列表
     */
    @GET("vocabulary/vocabularynotebook/lists")
    fun vocabularyList(@Query("page") page: Int,
                       @Query("pagesize") pagesize: Int,
                       @Query("topic_id") topic_id: Int? = null,
                       @Query("fields") fields: String? = null): Observable<HttpResult<ListEntity<VocabularyEntity>>>

    /**
     * 单词课程的添加
     */
    @GET("vocabulary/vocabularynotebook/add")
    fun vocabularyAdd(@Query("course_words_id") course_words_id: Long, @Query("status") status: Int): Observable<HttpResult<Any>>

    /**
     * 获取词单下所有的单词数据列表
     */
    @GET("vocabulary/vocabularynotebook/words")
    fun vocabularyListGet(@Query("topic_id") topic_id: Long? = null): Observable<HttpResult<ListEntity<Long>>>

    /**
     * 获取单词详情
     */
    @GET("vocabulary/vocabularynotebook/info")
    fun getVocabularyDetail(@Query("words_id") wordId: Long? = null): Observable<HttpResult<WordDetailEntity>>
}
