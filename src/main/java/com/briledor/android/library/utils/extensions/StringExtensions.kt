/*
 * Helpers on String that parse it to a Uri, test it against Android's web URL, domain and IP
 * address patterns, and strip it down to ASCII.
 */
package com.briledor.android.library.utils.extensions

import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import java.text.Normalizer

fun String.toUri(): Uri = Uri.parse(this)

fun String.isUrlOrDomainOrIp() = isUrl || isDomain || isIp

val String.isUrl get() = Patterns.WEB_URL.matcher(this).matches()

val String.isDomain get() = Patterns.DOMAIN_NAME.matcher(this).matches()

val String.isIp get() = Patterns.IP_ADDRESS.matcher(this).matches()

/**
 * Removes accents and other non-ASCII characters and trims surrounding whitespace.
 */
fun String.normalize(): String {
    if (TextUtils.isEmpty(this)) return this

    val chars = CharArray(this.length)
    var i = 0

    for (c in Normalizer.normalize(this, Normalizer.Form.NFD)) {
        if (c.code <= 0x007F)
            chars[i++] = c
    }
    return String(chars).trim { it.code <= 0x20 }
}
