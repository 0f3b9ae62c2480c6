/*
 * Looks up a repeater level name by id in the level list held by CacheManager. It returns "" when
 * no level list is cached, when no entry has that id, or when the matching entry's name is null.
 */
package com.telrilio.english.music;

import com.telrilio.english.module.repeater.bean.RepeaterMenuEntity;

/**
 * 复读机级别名称
 */
public class CourseUtil {
    /**
     * 从缓存的级别列表中按 id 取名称，没有缓存或找不到时为空串
     */
    public static String getTypeById(int levelId) {
        CacheManager cacheManager = CacheManager.INSTANCE;
        if (cacheManager.getMCache().getAsString(cacheManager.getCACHE_COURSE_LEVEL_KEY()) == null) {
            return "";
        }
        for (RepeaterMenuEntity entity : cacheManager.getCacheCourseLevel()) {
            if (entity.getId() == levelId) {
                return entity.getName() == null ? "" : entity.getName();
            }
        }
        return "";
    }
}
