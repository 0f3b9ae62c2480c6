/*
 * Singleton that builds GroupApi once through HttpClient and sends group-buy click statistics
 * fire-and-forget. The request runs on an IO thread, results come back on the main thread, and an
 * EmptySubscriber receives them. Null input is ignored quietly.
 */
package com.telrilio.english.module.group

import com.telrilio.english.http.EmptySubscriber
import com.telrilio.english.http.HttpClient
import com.telrilio.english.module.study.bean.ActivityInfo
import com.melmemex.netlibrary.transformer.RxSchedulerHelper

object GroupModel {
    val groupApi = HttpClient.getInstance().createService(GroupApi::class.java)

    fun groupBuyStatistics(activityId: Int?, groupByPosition: Int) {
        if (activityId == null) {
            return
        }
        groupApi.groupBuyStatistics(activityId, groupByPosition)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(EmptySubscriber())
    }

    /**
     * Only activities of type 2 are reported; any other type, or a null activity, sends nothing.
     */
    fun groupBuyStatistics(activityInfo: ActivityInfo?, groupByPosition: Int) {
        if (activityInfo == null) {
            return
        }
        if (activityInfo.type == 2) {
            groupBuyStatistics(activityInfo.id, groupByPosition)
        }
    }


}
