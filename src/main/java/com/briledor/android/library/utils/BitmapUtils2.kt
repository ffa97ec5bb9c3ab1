/*
 * Reads an image's pixel size from a drawable resource or a Uri without decoding its pixels. It
 * then decodes the image downsampled by a power-of-two factor chosen from that size, and can
 * compress a bitmap to JPEG bytes. Each decode method calls its size lookup first, because the
 * sample factor depends on it. Failures surface as exceptions, including null assertions when a
 * decode returns null.
 */
package com.briledor.android.library.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import androidx.annotation.DrawableRes
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

class BitmapUtils2 {

    companion object {

        @Throws(Exception::class)
        fun getImageResSize(context: Context, @DrawableRes drawableRes: Int): Point {
            val options = BitmapFactory.Options()
            // This is a bounds-only decode: the call returns null and only outWidth and outHeight
            // are filled in.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(context.resources, drawableRes, options)
            return Point(options.outWidth, options.outHeight)
        }

        @Throws(Exception::class)
        fun getImageUriSize(context: Context, uri: Uri): Point {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            //Returns null, sizes are in the options variable
            if(uri.scheme == null) throw Exception("Uri scheme null")
            // Schemes starting with "file" are decoded from the path, and all others go through
            // the ContentResolver, where use closes the stream.
            if(uri.scheme!!.startsWith("file")) {
                BitmapFactory.decodeFile(File(uri.path!!).absolutePath, options)
            }else {
                context.contentResolver.openInputStream(uri).use { stream: InputStream? -> BitmapFactory.decodeStream(stream, null, options) }
            }
            return Point(options.outWidth, options.outHeight)
        }

        @Throws(Exception::class)
        fun decodeInSize(context: Context, uri: Uri, size: Int): Bitmap {
            val realSize = getImageUriSize(context, uri)
            var scale = 1
            // Doubles the factor while both sides still reach size; for 4000x3000 and size 1000,
            // scale goes 1, 2, 4 and the decode gives about 1000x750.
            while (realSize.x / scale >= size && realSize.y / scale >= size) {
                scale *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = scale
            val finalBitmap: Bitmap?
            if(uri.scheme!!.startsWith("file")) {
                finalBitmap = BitmapFactory.decodeFile(File(uri.path!!).absolutePath, options)
            }else {
                // The non-null assertion turns a failed stream decode into an exception inside
                // use, which still closes the stream.
                context.contentResolver.openInputStream(uri).use { finalBitmap = BitmapFactory.decodeStream(it, null, options)!! }
            }
            return finalBitmap!!
        }

        @Throws(Exception::class)
        fun decodeResInSize(context: Context, @DrawableRes drawableRes: Int, size: Int): Bitmap {
            val realSize = getImageResSize(context, drawableRes)
            var scale = 1
            // Same power-of-two choice as decodeInSize, applied to the resource's bounds.
            while (realSize.x / scale >= size && realSize.y / scale >= size) {
                scale *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = scale
            val finalBitmap: Bitmap? =
                BitmapFactory.decodeResource(context.resources, drawableRes, options)

            return finalBitmap!!
        }
    }
}

fun Bitmap.getByteArray(
    quality: Int = 75
): ByteArray {
    // Compresses at the given quality, from 0 to 100, and returns the buffered JPEG bytes.
    return ByteArrayOutputStream().use { stream ->
        compress(Bitmap.CompressFormat.JPEG, quality, stream)
        stream.toByteArray()
    }
}
