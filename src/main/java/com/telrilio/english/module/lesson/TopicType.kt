/*
 * Maps the integer topic codes to display titles, with UNKNOWN as the fallback.
 */
package com.telrilio.english.module.lesson

/**
 * Titles repeat, for example "Vocabulary" for 2 and 5 and "Reading" for 18 and 20. Only value
 * identifies a topic uniquely.
 */
enum class TopicType(val title: String, val value: Int) {
    LISTENING("Listening", 1),
    VOCABULARY_LEARNING("Vocabulary", 2),
    DIALOGUE("Dialogue", 3),
    LETTERS_NUMBERS("Letters&Numbers", 4),
    VOCABULARY_GAME("Vocabulary", 5),
    SPEAKING("Speaking", 6),
    MATCHING("Matching", 7),
    GRAMMAR("Grammar", 8),
    PHONETIC("Phonetic", 9),
    NON_SPEAKING("Non-Speaking", 10),
    GRAMMAR_LEARNING("Grammar", 11),
    LISTENING_GAME("Listening", 12),
    NEWS_REPORT("News Report", 13),
    Conversation("Conversation", 14),
    PASSAGE("Passage", 15),
    RECORDING("Recording", 16),
    DICTATION_LEARNING("Dictation", 17),
    READING_LEARNING("Reading", 18),
    DICTATION_GAME("Dictation", 19),
    READING_GAME("Reading", 20),
    UNKNOWN("", 0);

    companion object {
        /**
         * Scans every constant for an equal value. For example, parse(5) returns VOCABULARY_GAME,
         * while parse(21) or parse(null) returns UNKNOWN.
         */
        fun parse(value: Int?): TopicType {
            var result: TopicType? = null
            TopicType.values().forEach {
                if (value != null && it.value == value) {
                    result = it
                    return@forEach
                }
            }
            return result ?: UNKNOWN
        }
    }
}
