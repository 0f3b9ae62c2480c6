/*
 * Carries one url string as a read-only, non-null property, stored exactly as passed.
 */
package com.telrilio.english.event

class ChangeHeadImgEvent(val url: String)
