/*
 * Holds one read-only Boolean, isShare, fixed when the instance is constructed.
 */
package com.telrilio.english.event

class PayEvent(val isShare: Boolean)
