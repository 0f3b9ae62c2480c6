/*
 * Carries a courseId that defaults to 1 when the caller omits the argument.
 */
package com.telrilio.english.event

class GoStudyEvent( val courseId: Int = 1)
