/*
 * Routes ranking requests for the repeater to the matching RepeaterApi call, chosen by RankType.
 * Unlike ListenModel, it applies no scheduler transformer, so callers choose their own threads.
 */
package com.telrilio.english.module.repeater

import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.study.RankType
import com.telrilio.english.module.study.bean.RankEntity
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.HttpResult
import io.reactivex.Observable

object RepeaterModel {
    val repeaterApi = HttpClient.getInstance().createService(RepeaterApi::class.java)

    fun getRepeaterRank(rankType: RankType): Observable<HttpResult<RankEntity>> {
        // TODAY and TOTAL_TIME each map to one endpoint. Any other RankType yields
        // Observable.error with APiException code 11, so the subscriber's onError fires and no
        // request is sent.
        val rankModel =
                when (rankType) {
                    RankType.TODAY -> repeaterApi.getRepeaterTodayTime()
                    RankType.TOTAL_TIME -> repeaterApi.getRepeaterTotalTime()
                    else -> Observable.error(APiException(11, "不支持的排行"))
                }
        return rankModel
    }
}
