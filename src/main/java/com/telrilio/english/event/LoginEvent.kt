/*
 * Marker class with no fields, so an instance carries nothing beyond its own type.
 */
package com.telrilio.english.event

class LoginEvent
