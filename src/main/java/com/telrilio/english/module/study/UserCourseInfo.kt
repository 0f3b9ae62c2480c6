package com.telrilio.english.module.study

/**
 * Course expiry holder; isExpired is true once server_time reaches end_time, so equal values
 * already count as expired.
 */
data class UserCourseInfo(
    val end_time:Long,  //课程到期时间
    val server_time:Long,//服务器当前时间
    val free:Int
){
  fun isExpired():Boolean{
    return server_time>=end_time
  }
}
