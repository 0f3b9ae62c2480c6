/*
 * Lists the tabs of the Ishow zone, each with its display title.
 */
package com.telrilio.english.module.study

enum class IshowTab(val title:String) {
    REPEATER("复读机"),  SPECIAL_COURSE("专属课");
}
