/*
 * Wraps a nullable list of ResultPrize entries, so a missing list stays distinct from an empty
 * one.
 */
package com.telrilio.english.module.study.bean

data class ResultPrizeList(
    val lists: List<ResultPrize>?
)
