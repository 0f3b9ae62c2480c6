/*
 * Preference file name and key under which PushUtil caches push payloads.
 */
@file:JvmName("PushUtilKt")

package com.telrilio.english.push

const val PUSHBUNDLE = "pushbundle"
const val PUSHBUNDLE_KEY = "pushbundle_key"
