/*
 * Pairs an int time type with a Long value that defaults to 0.
 */
package com.telrilio.english.module.study.bean

 class TimeEntity(val timeType:Int,val value:Long =0)
