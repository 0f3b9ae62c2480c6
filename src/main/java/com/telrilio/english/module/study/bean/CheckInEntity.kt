/*
 * Wraps a single text string that is fixed at construction.
 */
package com.telrilio.english.module.study.bean

class CheckInEntity(val text: String)
