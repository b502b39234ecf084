/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

fun String.md5(): String {
    val messageDigest = MessageDigest.getInstance("MD5")
        .digest(this.toByteArray(StandardCharsets.UTF_8))
    return messageDigest.toHex()
}

private fun ByteArray.toHex(): String =
    joinToString("") { "%02x".format(it) }
