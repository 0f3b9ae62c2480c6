/*
 * Holds one Boolean named suspend; both true and false are accepted as they are.
 */
package com.telrilio.english.event

class LessonSuspendEvent(val suspend: Boolean)
