/*
 * Carries an integer itemId, stored as given with no range check on its value.
 */
package com.telrilio.english.event

class ChangeTabEvent(val itemId: Int)
