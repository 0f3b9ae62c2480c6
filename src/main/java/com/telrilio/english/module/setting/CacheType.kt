/*
 * Lists the cache categories, each with a fixed id and display title; parse maps a stored id back
 * to its category.
 */
package com.telrilio.english.module.setting

enum class CacheType(val id: Int, val title: String) {
    STANDARD_COURSE(1, "爱秀课"),
    OTHER_COURSE(3, "其他课程(专属课、四六级等)"),
    REPEATER(4, "复读机"),
    WORD(5, "背单词"),
    TEST(6, "水平测试"),
    ALL(0, "全部");

    companion object {
        /**
         * A null or unmatched id, such as 2, falls back to ALL.
         */
        fun parse(id: Int?): CacheType {
            var type: CacheType? = null
            for(t in CacheType.values()) {
                if(id != null && t.id == id) {
                    type = t
                    break
                }
            }
            return type ?: ALL
        }
    }
}
