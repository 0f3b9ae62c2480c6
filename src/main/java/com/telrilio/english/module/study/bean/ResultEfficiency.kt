/*
 * Wraps the single EfficiencyInfo object returned as an efficiency result.
 */
package com.telrilio.english.module.study.bean

data class ResultEfficiency(
        val efficiencyInfo: EfficiencyInfo
)
