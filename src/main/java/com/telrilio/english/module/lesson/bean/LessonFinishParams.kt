package com.telrilio.english.module.lesson.bean

/**
 * Every field defaults to null, so callers can pass only the results they have.
 */
data class LessonFinishParams(
        val taperate: Int? = null, //标准率 int
        val tonerate: Int? = null, //音准率 int
        val readrightrate: Int? = null, // 朗读正确率 int
        val correctrate: Int? = null,// 测试正确率 int
        val series_id: Int? = null,//	课程id
        val coin: Int? = null,//	coin int	本次课程获得的豆子
        val coin_record: String? = null,//	豆子解析字符串
        val analysis: String? = null,//	课程报告解析数据，字符串格式
        val review: String? = null//	评价
)
