/*
 * Computes an HMAC-SHA256 tag over data with the given key and returns the raw bytes; each call
 * builds a new Mac.
 */
package com.renvevik.external_call_lib

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    /**
     * HmacSHA256 加密
     */
    fun encryptHmacSHA256(data: ByteArray, key: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return mac.doFinal(data)
    }
}
