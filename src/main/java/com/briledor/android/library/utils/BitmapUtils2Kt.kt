@file:JvmName("BitmapUtils2Kt")

package com.briledor.android.library.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * JPEG has no alpha channel. Quality runs from 0 to 100.
 */
fun Bitmap.getByteArray(
    quality: Int = 75
): ByteArray {
    return ByteArrayOutputStream().use { stream ->
        compress(Bitmap.CompressFormat.JPEG, quality, stream)
        stream.toByteArray()
    }
}
