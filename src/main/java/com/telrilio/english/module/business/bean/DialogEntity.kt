/*
 * Body of the getDialogMsg result: an optional CetMessage, an alert flag and two Long times.
 */
package com.telrilio.english.module.business.bean

data class DialogEntity(val data: CetMessage?,
                        val  is_alert :Int,/*int是否允许弹框 0不允许 1允许*/
                        val current_time: Long,
                        val activity_end_time:Long,
                        )
