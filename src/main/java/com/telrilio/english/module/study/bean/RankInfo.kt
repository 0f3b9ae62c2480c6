/*
 * One ranking entry pairing a user with optional rank details; each part defaults to null when
 * absent.
 */
package com.telrilio.english.module.study.bean

import com.telrilio.english.module.user.bean.UserInfo

data class RankInfo(
        val userInfo: UserInfo?= null,
        val cardrankInfo: CardRankInfo?= null,
        val studyrankInfo: StudyRankInfo?= null,
        val rankInfo: RankNumInfo?= null,
        val kingRankInfo: SchoolRankInfo?= null
)
