/*
 * Holds the non-null list of catalog rows as one result object.
 */
package com.telrilio.english.module.lesson.bean

data class LessonCatalogResult(
        val lists: List<LessonCatalog>
)
