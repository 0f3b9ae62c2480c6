/*
 * Declares the Retrofit endpoints the word module calls: word book lists and study plans, study
 * and review word batches, progress and familiarity updates, word lists and details, school
 * ranking, error feedback, example sentences and an activity. Every method returns an RxJava
 * Observable wrapping HttpResult, so no request is sent until it is subscribed. Paths are relative
 * to the base URL of the Retrofit instance that creates the service. All calls are GET with query
 * parameters except openLoginActivity, which posts a form body, and WordModel creates the instance
 * the app uses.
 */
package com.telrilio.english.module.word.model

import com.telrilio.english.module.study.bean.RankEntity
import com.telrilio.english.module.study.bean.ResultShareData
import com.telrilio.english.module.word.bean.SchoolEntity
import com.telrilio.english.module.word.bean.WordActivity
import com.telrilio.english.module.word.bean.WordDetailEntity
import com.telrilio.english.module.word.bean.WordEntity
import com.telrilio.english.module.word.bean.WordExamEntity
import com.telrilio.english.module.word.bean.WordIndexEntity
import com.telrilio.english.module.word.bean.WordbookEntity
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.ListEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Methods with a nullable Int?, Long? or String? query parameter rely on Retrofit leaving a null
 * value out of the URL, so callers pass null to omit that key.
 */
interface WordApi {

    /**
     * 单词首页接口
     */
    @GET("word/home/index")
    fun getWordIndexData(): Observable<HttpResult<WordIndexEntity>>

    /**
     * Both list calls take no parameters and return the same ListEntity of WordbookEntity; they
     * differ only in path, word/wordbook/lists here and user/wordbook/lists below.
     */
    @GET("word/wordbook/lists")
    fun getAllWordbook(): Observable<HttpResult<ListEntity<WordbookEntity>>>

    @GET("user/wordbook/lists")
    fun getMyWordbook(): Observable<HttpResult<ListEntity<WordbookEntity>>>

    /**
     * 添加学习计划
     */
    @GET("user/wordbook/add")
    fun addStudyPlan(@Query("word_book_id") wordbookId: Long, @Query("plan_word_num") wordNum: Long): Observable<HttpResult<Any>>

    /**
     * 选择最初词库
     */
    @GET("user/wordbook/addstudy")
    fun changeStudyPlan(@Query("word_book_id") wordbookId: Long): Observable<HttpResult<Any>>

    /**
     * 删除学习计划
     */
    @GET("user/wordbook/delete")
    fun deleteStudyPlan(@Query("word_book_id") wordbookId: Long): Observable<HttpResult<Any>>

    /**
     * 单词学习  --获取单词
     */
    @GET("word/study/recognition")
    fun getStudyWordList(@Query("book_id") wordbookId: Long, @Query("num") wordNum: Long, @Query("group") groupNum: Long, @Query("progressplan_id") studyPlanId: Long): Observable<HttpResult<ListEntity<WordDetailEntity>>>

    /**
     * 单词学习  --获取更多单词
     */
    @GET("word/study/createwords")
    fun getMoreLearnWord(@Query("progressplan_id") studyPlanId: Long): Observable<HttpResult<WordIndexEntity>>

    /**
     * 更新学习进度
     */
    @GET("word/study/progressupdate")
    fun updateStudyWordProgress(@Query("word_json") wordIds: String?, @Query("progressplan_id") studyPlanId: Long): Observable<HttpResult<Any>>

    /**
     * 复习  --获取单词
     */
    @GET("word/exercise/review")
    fun getReviewWordList(@Query("word_book_id") wordbookId: Long): Observable<HttpResult<ListEntity<WordExamEntity>>>


    /**
     * 复习  --第一阶段  取错测试
     */
    @GET("word/exercise/first")
    fun getFirstExam(@Query("word_ids") wordIds: String): Observable<HttpResult<ListEntity<WordExamEntity>>>

    /**
     * 复习  --第二阶段  取错测试
     */
    @GET("word/exercise/second")
    fun getSecondExam(@Query("word_ids") wordIds: String): Observable<HttpResult<ListEntity<WordExamEntity>>>

    /**
     * 更新已学熟练度
     */
    @GET("word/study/updatefamiliarity")
    fun updateWordFamiliarity(@Query("word_json") wordIds: String?, @Query("progressplan_id") studyPlanId: Long?, @Query("is_review") isReview: Int?): Observable<HttpResult<Any>>

    /**
     * The plan start time is sent under the docard_time key.
     */
    @GET("user/finishplan/data")
    fun getShareData(@Query("docard_time") planStartTime: Long): Observable<HttpResult<ResultShareData>>

    @GET("user/finishplan/calendar")
    fun getWordCheckDays(): Observable<HttpResult<ListEntity<Long>>>

    /**
     * isHasLearned and isHold are nullable so that a null leaves is_study or is_hold out.
     * WordModel.getWordList sets at most one of them to 1, and page selects which result page
     * comes back.
     */
    @GET("word/word/lists")
    fun getWordList(@Query("word_book_id") wordbookId: Long, @Query("is_study") isHasLearned: Int?,
                    @Query("is_hold") isHold: Int?, @Query("page") pageIndex: Int): Observable<HttpResult<ListEntity<WordEntity>>>

    /**
     * Takes a words_id and returns a single WordDetailEntity, the same detail type
     * getStudyWordList returns in a list.
     */
    @GET("word/word/get")
    fun getWordDetail(@Query("words_id") wordId: Long): Observable<HttpResult<WordDetailEntity>>


    @GET("word/study/masteradd")
    fun markWordAsUnHold(@Query("word_id") wordId: Long?): Observable<HttpResult<Any>>

    @GET("word/study/masteradd")
    fun markWordAsHold(@Query("word_id") wordId: Long?): Observable<HttpResult<Any>>

    /**
     * limit may be null, in which case no limit parameter is sent.
     */
    @GET("word/king/rank")
    fun getSchoolRank(@Query("limit") limit: Int?): Observable<HttpResult<RankEntity>>

    @GET("comm/university/lists")
    fun searchSchool(@Query("keyword") keyword: String): Observable<HttpResult<ListEntity<SchoolEntity>>>

    /**
     * The school id travels as a String; WordModel converts the school's id with toString before
     * calling.
     */
    @GET("user/word/universityadd")
    fun joinSchool(@Query("university_id") schoolId: String): Observable<HttpResult<Any>>

    /**
     * Carries every field any feedback kind might need. WordModel.feedback fills only the ones
     * that match the feedback type and leaves the rest null, so they are omitted from the query.
     */
    @GET("word/report/create")
    fun feedback(@Query("type") type: Int, @Query("error_reason") errorReason: Int?,
                 @Query("error_type") errorType: Int?, @Query("error_text") errorText: String?,
                 @Query("words_id") wordId: Long?, @Query("question_id") questionId: Int?,
                 @Query("screenshot") screenshot: String?, @Query("part") part: Int?,
                 @Query("txt") sentenceText: String?, @Query("stem_id") stemId: Int?,
                 @Query("stem_sentence_id") stemSentenceId: Int?, @Query("topic_id") topicId: Long?
    ): Observable<HttpResult<Any>>

    /**
     * Sentences are added against a word id, but modifySentence and deleteSentence address them by
     * their own id.
     */
    @GET("word/study/sentenceadd")
    fun addSentence(@Query("words_id") wordId: Long, @Query("text") text: String): Observable<HttpResult<Any>>

    @GET("word/study/sentenceedit")
    fun modifySentence(@Query("id") id: Long, @Query("text") text: String): Observable<HttpResult<Any>>

    @GET("word/study/sentencedel")
    fun deleteSentence(@Query("id") id: Long): Observable<HttpResult<Any>>

    @GET("activity/wordleaderplan/get")
    fun getWordActivity(): Observable<HttpResult<WordActivity>>

    @FormUrlEncoded
    @POST("j/activity/course/package/open")
    fun openLoginActivity(@Field("activity_id") id: Int, @Field("receive_type") type: Int): Observable<HttpResult<Any>>
}
