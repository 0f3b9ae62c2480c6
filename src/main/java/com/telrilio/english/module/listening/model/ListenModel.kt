/*
 * Singleton facade over ListenApi. Each method forwards to the Retrofit service and applies the
 * same RxSchedulerHelper.io_main transformer, so callers get ready-composed Observables. The
 * service instance is shared by all four methods. Nothing is cached or retried here, and every
 * call issues a fresh request.
 */
package com.telrilio.english.module.listening.model

import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.listening.bean.VocabularyEntity
import com.telrilio.english.module.word.bean.WordDetailEntity
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import io.reactivex.Observable

object ListenModel {
    /**
     * Created once, when ListenModel is first accessed, from HttpClient's shared instance.
     */
    val listenApi = HttpClient.getInstance().createService(ListenApi::class.java)

    fun vocabularyList(page: Int,
                       topic_id: Int? = null,
                       fields: String? = null)
            : Observable<HttpResult<ListEntity<VocabularyEntity>>> {
        // Page size is fixed at 20 and cannot be changed by callers. Page 3, for example, requests
        // page=3&pagesize=20.
        return listenApi.vocabularyList(page, 20, topic_id, fields).compose(RxSchedulerHelper.io_main())
    }

    fun vocabularyAdd(course_words_id: Long, status: Int): Observable<HttpResult<Any>> {
        return listenApi.vocabularyAdd(course_words_id, status).compose(RxSchedulerHelper.io_main())
    }

    fun vocabularyListGet(topic_id: Long): Observable<HttpResult<ListEntity<Long>>> {
        return listenApi.vocabularyListGet(topic_id).compose(RxSchedulerHelper.io_main())
    }

    /**
     * Only the id field of wordInfo is sent, as words_id. If that id is null, Retrofit drops the
     * parameter entirely.
     */
    fun getVocabularyDetail(wordInfo: CourseWordsInfo): Observable<HttpResult<WordDetailEntity>> {
        return listenApi.getVocabularyDetail(wordInfo.id).compose(RxSchedulerHelper.io_main())
    }
}
