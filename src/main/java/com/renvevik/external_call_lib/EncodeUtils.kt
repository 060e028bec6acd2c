/*
 * Encodes bytes as one line of Base64 text, with no line breaks, through Android's Base64.
 */
package com.renvevik.external_call_lib

import android.util.Base64

object EncodeUtils {

    /**
     * Base64 编码，不换行
     */
    fun base64Encode2String(input: ByteArray): String = Base64.encodeToString(input, Base64.NO_WRAP)
}
