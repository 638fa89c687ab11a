/*
 * A mutable holder whose strings start empty, type at 0 and bitmaps null, so unset text fields
 * read as empty strings rather than null.
 */
package com.zalvovan.pushnotification

import android.graphics.Bitmap

/**
 * What a push notification shows, parsed from the message data.
 */
class PushNotificationPayload {
    var title = ""
    var message = ""
    var largeIconUrl = ""
    var type = 0
    var bigTitle = ""
    var bigMessage = ""
    var fileUrl = ""
    var executeUrl = ""
    var imageBitmap: Bitmap? = null
    var largeIconBitmap: Bitmap? = null
}
