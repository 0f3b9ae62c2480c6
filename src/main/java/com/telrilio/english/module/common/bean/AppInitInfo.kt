/*
 * Latest version code from comm/app/init, read by MyApp's update parser.
 */
package com.telrilio.english.module.common.bean

data class AppInitInfo(val new_version_code: Int)
