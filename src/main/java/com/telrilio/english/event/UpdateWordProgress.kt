/*
 * Field-less class whose instances hold no data beyond their type.
 */
package com.telrilio.english.event

class UpdateWordProgress
