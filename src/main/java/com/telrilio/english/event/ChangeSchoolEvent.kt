/*
 * Wraps one non-null SchoolEntity; the class holds data and has no behaviour.
 */
package com.telrilio.english.event

import com.telrilio.english.module.word.bean.SchoolEntity

class ChangeSchoolEvent(val schoolEntity: SchoolEntity)
