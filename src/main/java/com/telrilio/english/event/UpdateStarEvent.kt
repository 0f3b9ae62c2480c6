/*
 * Marker class without fields; only the type itself carries any meaning.
 */
package com.telrilio.english.event

class UpdateStarEvent
