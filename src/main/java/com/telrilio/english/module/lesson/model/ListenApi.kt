/*
 * Declares Retrofit GET endpoints for the vocabulary notebook: a paged list, adding an entry with
 * a status, and fetching a list of integers for a topic. Each returns an RxJava Observable of
 * HttpResult.
 */
package com.telrilio.english.module.lesson.model

import com.telrilio.english.module.listening.bean.ResultVocabularyNotebookInfo
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ListenApi {
    @GET("vocabulary/vocabularynotebook/lists")
    fun vocabularyList(@Query("page")page: Int,
                       @Query("pagesize")pagesize: Int,
                       @Query("topic_id")topic_id: Int? = null,
                       @Query("fields")fields: String? = null
    ) : Observable<HttpResult<ListEntity<ResultVocabularyNotebookInfo>>>

    @GET("vocabulary/vocabularynotebook/add")
    fun vocabularyAdd(
        @Query("course_words_id")course_words_id: Int,
        @Query("status")status: Int
    ) : Observable<HttpResult<Any>>

    @GET("vocabulary/vocabularynotebook/words")
    fun vocabularyListGet(
        @Query("topic_id")topic_id: Long? = null
    ) : Observable<HttpResult<ListEntity<Int>>>
}
