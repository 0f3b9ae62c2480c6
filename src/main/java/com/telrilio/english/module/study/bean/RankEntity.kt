/*
 * Holds a ranking response with study and check-in rank lists, the user's own entries, a school
 * list and class status; Gson renames three JSON keys.
 */
package com.telrilio.english.module.study.bean

import com.google.gson.annotations.SerializedName

data class RankEntity(
        val studyranklist: ArrayList<RankInfo>?,
        val mestudyInfo: RankInfo?,
        val cardranklist: ArrayList<RankInfo>?,
        val mecardInfo: RankInfo?,

        @SerializedName("lists")
        val schoolRankList: ArrayList<RankInfo>,

        @SerializedName("userKingRankInfo")
        val mySchoolRankInfo: RankInfo?,

        @SerializedName("class_status")
        val classStatus: ClassStatus

)
