/*
 * Wraps plan info that Gson reads from the JSON key learningPlanInfo.
 */
package com.telrilio.english.module.study.bean

import com.google.gson.annotations.SerializedName

data class StudyPlanEntity(@SerializedName("learningPlanInfo")
                           val studyPlan: StudyPlanInfo)
