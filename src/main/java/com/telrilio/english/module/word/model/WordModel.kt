/*
 * Wraps one WordApi service in a Kotlin object and turns app-level objects into its raw
 * parameters, applying the io_main transformer to each request Observable. Callers pass entities
 * such as SchoolEntity, FeedbackEntity or WordTab and get back the HttpResult stream. Where an
 * input cannot be mapped, an Observable that errors at once is returned instead of a request, so
 * the failure reaches the subscriber's error path.
 */
package com.telrilio.english.module.word.model

import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.word.WordTab
import com.telrilio.english.module.word.bean.FeedbackEntity
import com.telrilio.english.module.word.bean.FeedbackParam
import com.telrilio.english.module.word.bean.SchoolEntity
import com.telrilio.english.module.word.bean.WordEntity
import com.telrilio.english.module.word.bean.WordbookInfo
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity
import com.melmemex.netlibrary.transformer.RxSchedulerHelper

import io.reactivex.Observable

object WordModel {

    /**
     * Initialised once, when WordModel is first accessed, so every call goes through one service
     * instance.
     */
    val wordApi: WordApi = HttpClient.getInstance().createService(WordApi::class.java)

    fun getSchoolRank(limit: Int? = null): Observable<HttpResult<RankEntity>> {
        return wordApi.getSchoolRank(limit).compose(RxSchedulerHelper.io_main())
    }

    fun joinSchool(schoolEntity: SchoolEntity): Observable<HttpResult<Any>> {
        // A null school yields Observable.error with a bare Exception and no request is made;
        // otherwise the school's id is sent as a string.
        return schoolEntity.school?.let {
            wordApi.joinSchool(it.id.toString()).compose(RxSchedulerHelper.io_main())
        } ?: Observable.error(Exception())
    }

    fun feedback(feedbackType: Int, errorReason: Int, errorType: Int, errorText: String? = null,
                 wordId: Long? = null, questionId: Int? = null, screenshot: String? = null,
                 part: Int? = null, sentenceText: String? = null, stemId: Int? = null,
                 stemSentenceId: Int? = null, topicId: Long? = null
    ): Observable<HttpResult<Any>> {
        return wordApi.feedback(feedbackType, errorReason, errorType, errorText, wordId, questionId,
                screenshot, part, sentenceText, stemId, stemSentenceId, topicId)
                .compose(RxSchedulerHelper.io_main())
    }

    /**
     * Chooses the request from feedBackType: 2 sends the question id, 3 sends either the stem
     * sentence id or the statement fields, and any other type fails without a request. errorText,
     * imageUrl and topicId are passed through in every case.
     */
    fun feedback(feedbackEntity: FeedbackEntity,
                 feedbackParam: FeedbackParam, errorText: String?,
                 imageUrl: String?, topicId: Long?
    ): Observable<HttpResult<Any>> {
        val statementParam = feedbackEntity.statementParam
        return when (val feedBackType = feedbackEntity.feedBackType) {
            2 -> feedback(feedBackType, feedbackParam.errorReason, feedbackParam.errorType,
                    errorText, questionId = feedbackEntity.questionId, screenshot = imageUrl, topicId = topicId)
                    .compose(RxSchedulerHelper.io_main())
            3 -> {
                val stemSentenceId = feedbackEntity.stemSentenceId
                // A positive stemSentenceId takes precedence; null, 0 or a negative value falls
                // back to statementParam. For example, stemSentenceId 0 with part 1 sends part,
                // txt and stem_id instead. A null statementParam leaves all three null, so none of
                // them is sent.
                if (stemSentenceId != null && stemSentenceId > 0) {
                    feedback(feedBackType, feedbackParam.errorReason, feedbackParam.errorType,
                            errorText, screenshot = imageUrl, stemSentenceId = stemSentenceId, topicId = topicId)
                            .compose(RxSchedulerHelper.io_main())
                } else {
                    feedback(feedBackType, feedbackParam.errorReason, feedbackParam.errorType,
                            errorText, screenshot = imageUrl,
                            part = statementParam?.part, sentenceText = statementParam?.sentenceText,
                            stemId = statementParam?.stemId, topicId = topicId)
                            .compose(RxSchedulerHelper.io_main())
                }
            }
            else -> Observable.error(Exception())
        }
    }

    fun getWordList(wordbookInfo: WordbookInfo, wordTab: WordTab, page: Int): Observable<HttpResult<ListEntity<WordEntity>>> {
        // HAS_LEARN gives (1, null) and HOLD gives (null, 1), so only one filter reaches the
        // query; any other tab leaves both null and sends neither key.
        val (isHasLearned,isHold) = when(wordTab){
            WordTab.HAS_LEARN -> Pair(1, null)
            WordTab.HOLD -> Pair (null, 1)
            else -> Pair(null, null)
        }
        return wordApi.getWordList(wordbookInfo.id, isHasLearned, isHold, page)
                .compose(RxSchedulerHelper.io_main())
    }

    fun markWordAsHold(wordsInfo: CourseWordsInfo?): Observable<HttpResult<Any>> {
        // A null wordsInfo still sends the request, just without word_id.
        return wordApi.markWordAsHold(wordsInfo?.id).compose(RxSchedulerHelper.io_main())
    }

}
