/*
 * Holds a face bitmap, token and base64 string in process-wide static fields.
 */
package com.solrotra.hjtworker.home.atteonline

import android.graphics.Bitmap

class AtteOnlineUtil{
    companion object Cont{
        var faceBitmap : Bitmap ?= null
        var token: String = ""
        var senseFaceBase64 : String = ""
    }
}
