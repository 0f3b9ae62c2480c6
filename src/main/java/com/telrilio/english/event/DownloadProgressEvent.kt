/*
 * Carries a single Album instance as its only read-only payload, with no added logic.
 */
package com.telrilio.english.event

import com.telrilio.english.music.Album

class DownloadProgressEvent(val album: Album)
