/*
 * A MediaScannerConnection client whose connected and scan-completed callbacks both do nothing.
 */
package com.telrilio.english.module.common

import android.media.MediaScannerConnection
import android.net.Uri

class MediaScanConnectionClient : MediaScannerConnection.MediaScannerConnectionClient {
    override fun onMediaScannerConnected() {
    }

    override fun onScanCompleted(path: String?, uri: Uri?) {
    }
}
