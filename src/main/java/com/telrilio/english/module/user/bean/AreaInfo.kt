package com.telrilio.english.module.user.bean

/**
 * Province, city and district codes and names; any of them may be missing.
 */
data class AreaInfo(
    val province_id: String?,
    val province_name: String?,
    val city_id: String?,
    val city_name: String?,
    val area_id: String?,
    val area_name: String?
)
