/*
 * Carries a wordId and an isAdd flag; vocabularyEntity is optional and defaults to null when
 * omitted.
 */
package com.telrilio.english.event

import com.telrilio.english.module.listening.bean.VocabularyEntity

class ModifyVocabularyStatusEvent(val wordId: Long, val isAdd: Boolean, val vocabularyEntity: VocabularyEntity? = null)
