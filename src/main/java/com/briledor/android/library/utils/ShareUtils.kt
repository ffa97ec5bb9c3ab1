/*
 * Hands files and text to other apps through implicit intents: sharing a file with ACTION_SEND,
 * opening one with ACTION_VIEW, or sending plain text. The file methods derive a MIME type from
 * the file's extension and stop silently when none is found. They wrap the file in a FileProvider
 * content uri and grant that uri to each app that can handle the intent. Each method can wrap its
 * intent in a chooser, and adds the new-task flag when the context is not an Activity.
 */
package com.briledor.android.library.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.briledor.android.library.R
import java.io.File

class ShareUtils {
    companion object {
        /**
         * The extension is taken from the path first, then from File.extension. For report.pdf
         * both give pdf, which maps to application/pdf. Returns null when there is no extension or
         * the map knows no type for it.
         */
        private fun getMimeTypeOfFile(file: File): String? {
            var name = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
            if (name.isNullOrBlank()) name = file.extension
            return if (name.isBlank()) null else MimeTypeMap.getSingleton().getMimeTypeFromExtension(name)
        }

        /**
         * Grants read and write access on the uri to the package of every activity matching the
         * intent, so that the receiving app can open the content uri.
         */
        private fun grantUriToIntentResolveInfo(context: Context, intent: Intent, uri: Uri) {
            val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        fun shareExternalFile(context: Context, file: File, chooserIntent: Boolean = false) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = getMimeTypeOfFile(file)
            if (shareIntent.type.isNullOrBlank()) return
            // The authority is the package name plus .fileprovider, and a provider with that
            // authority must be declared for getUriForFile to accept the file.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            grantUriToIntentResolveInfo(context, shareIntent, uri)
            val finalIntent = if (chooserIntent) {
                val chooser = Intent.createChooser(shareIntent, context.getString(R.string.common_share_with))
                grantUriToIntentResolveInfo(context, chooser, uri)
                chooser
            } else null
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
            // both the inner intent and the chooser get it.
            if (context !is Activity) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                finalIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            safe { context.startActivity(finalIntent ?: shareIntent) }
        }

        fun sendText(context: Context, subject: String? = null, text: String, chooserIntent: Boolean = false) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            val finalIntent = if (chooserIntent) {
                Intent.createChooser(shareIntent, context.getString(R.string.common_share_with))
            } else null
            if (context !is Activity) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                finalIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(finalIntent ?: shareIntent)
        }

        fun openExternalFile(context: Context, file: File, chooserIntent: Boolean = false) {
            val viewIntent = Intent(Intent.ACTION_VIEW)
            viewIntent.type = getMimeTypeOfFile(file)
            if (viewIntent.type.isNullOrBlank()) return
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            // setDataAndType is used because setting the data alone would clear the type set
            // above.
            viewIntent.setDataAndType(uri, viewIntent.type)
            grantUriToIntentResolveInfo(context, viewIntent, uri)
            val finalIntent = if (chooserIntent) {
                val chooser = Intent.createChooser(viewIntent, context.getString(R.string.common_share_with))
                chooser.data = uri
                grantUriToIntentResolveInfo(context, viewIntent, uri)
                chooser
            } else null
            if (context !is Activity) {
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                finalIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            safe { context.startActivity(finalIntent ?: viewIntent) }
        }
    }

}
