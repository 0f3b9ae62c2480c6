package com.telrilio.english.module.business.bean

/**
 * Times here are Int, while DialogEntity keeps its times as Long, so convert before comparing the
 * two.
 */
data class ActivityEntity(val jump_type:Int/*1跳转活动页面UR_类型 2分配成功,3  生成课包  4:优惠活动分享页面 5 队友分享 6 活动介绍,*/, val btn_click_num: Int,/*活动按钮点击次数*/
                          val start_time: Int,
                          val end_time: Int,/* 活动的结束时间*/
                          val server_time: Int,/*int类型 当前服务器的时间*/
                          val id: Int,
                          val title: String,
                          val photo: String,/*海报图片*/
                          val url:String,  /* 活动地址 ,*/
                          val memo:String /*活动说明,*/,
                          val number: Int,/*分享后 获得次数*/
                          val type: Int/* ,1优惠活动2组队推荐有礼*/
                          )
