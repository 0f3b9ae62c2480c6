/*
 * A singleton that fixes the page size for the notebook endpoints. It applies
 * RxSchedulerHelper.io_main() to each call, and callers get results by subscribing to the returned
 * Observable.
 */
package com.telrilio.english.module.lesson.model

import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.listening.bean.ResultVocabularyNotebookInfo
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import io.reactivex.Observable

object ListenModel {
    /**
     * Built once, on first access of the object, from the shared HttpClient instance.
     */
    val listenApi: ListenApi = HttpClient.getInstance().createService(ListenApi::class.java)

    fun vocabularyList(
        page: Int,
        topic_id: Int? = null,
        fields: String? = null
    ): Observable<HttpResult<ListEntity<ResultVocabularyNotebookInfo>>> {
        // Page size is always 20; a null topic_id or fields is left out of the query.
        return listenApi.vocabularyList(page, 20, topic_id = topic_id, fields = fields)
            .compose(RxSchedulerHelper.io_main())
    }

    fun vocabularyAdd(course_words_id: Int, status: Int): Observable<HttpResult<Any>> {
        return listenApi.vocabularyAdd(course_words_id, status)
            .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Unlike the API default, topic_id cannot be null here.
     */
    fun vocabularyListGet(topic_id: Long): Observable<HttpResult<ListEntity<Int>>> {
        return listenApi.vocabularyListGet(topic_id).compose(RxSchedulerHelper.io_main())
    }
}
