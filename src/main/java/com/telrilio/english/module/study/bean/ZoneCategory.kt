package com.telrilio.english.module.study.bean

/**
 * Describe: 点读书 分类整理后的详情
 *
 */
data class ZoneCategory(val zones: IshowZone?)
