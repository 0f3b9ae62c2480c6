package com.telrilio.english.event

/**
 * 修改学习计划回调
 */
class ChangeStudyPlanEvent
