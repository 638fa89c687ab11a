/*
 * encode produces Base64 text whose first 16 decoded bytes are the IV and the rest the ciphertext,
 * and decode splits that same layout apart; the key is the SHA-256 digest of a fixed string, 32
 * bytes as AES-256 needs, made once when the object is first used.
 */
package com.zalvovan.logger

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Storage format of the monitoring log files: AES-256-CBC with a random IV in front, in Base64.
 */
object AES256 {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("ZalvovanMonitoringLog".toByteArray()), "AES")

    fun encode(text: String): String {
        // A fresh random IV per call makes the same text encode differently each time.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decode(text: String): String? {
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data, 0, 16))
        return String(cipher.doFinal(data, 16, data.size - 16), Charsets.UTF_8)
    }
}
