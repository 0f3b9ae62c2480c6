/*
 * Data class that groups a course package id, allot_class, a course id and a course title.
 */
package com.telrilio.english.module.business.bean

data class CreatePackageExtroInfo(val course_package_id: Int,
                                  val allot_class: Int,
                                  val course_id: Int,
                                  val course_title: String
                                  )
