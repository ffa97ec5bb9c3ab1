/*
 * Lets the user take a photo or pick a JPEG or PNG image, then returns it to the caller as a
 * decoded bitmap plus a URI. The take-picture button inserts an empty MediaStore row and hands its
 * URI to the camera. That URI is kept in currentPhotoPathUri and saved across recreation.
 * onActivityResult hides the buttons and shows a spinner. Then, in a launchIo block, it decodes
 * the image, copies picked files into private storage with savefile, sets the result and finishes.
 * startForResult launches the activity from either an activity or a fragment.
 */
package com.briledor.android.library.components.activities

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.briledor.android.library.R
import com.briledor.android.library.utils.AndroidUtils
import com.briledor.android.library.utils.BitmapUtils2
import com.briledor.android.library.utils.Constants2
import com.briledor.android.library.utils.GeLog
import com.briledor.android.library.utils.UiUtils
import com.briledor.android.library.utils.launchIo
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImagePickerActivity : BriledorActivity() {

    /**
     * Destination of a camera capture; null when no capture was started or when the MediaStore
     * insert returned no row.
     */
    private var currentPhotoPathUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across a recreation while the camera app is in front.
        currentPhotoPathUri = savedInstanceState?.getParcelable(PHOTO_URI_KEY)

        setContentView(R.layout.common_activity_image_picker)

        val title = intent?.getStringExtra(Constants2.Common.Extras.TITLE)
        if (title != null) {
            this.title = title
        }

        findViewById<Button>(R.id.takePictureImagePickerButton).setOnClickListener {
            try {
                val resolver = contentResolver
                val values = ContentValues(3)
                values.put(
                    MediaStore.Images.Media.DISPLAY_NAME,
                    "BriledorImagePickerActivity." + System.currentTimeMillis() + ".jpg"
                )
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // insert can return null; onActivityResult then reads a bitmap from the returned
                // result data instead of from this URI.
                currentPhotoPathUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoPathUri)
                startActivityForResult(cameraIntent, TAKE_PICTURE_REQUEST_CODE)
            } catch (e: Exception) {
                GeLog.e("ImagePickerActivity", "onCreate: ", e)
                // Any failure, such as no app being able to handle the camera intent, is logged
                // and shown as a generic error toast, and the activity stays open.
                UiUtils.showToast(this, null, R.string.common_error)
            }

        }
        findViewById<Button>(R.id.selectPictureImagePickerButton).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            val mimeTypes = arrayOf("image/jpeg", "image/png")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // Starts only if some app can handle the pick; otherwise the tap does nothing.
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, SELECT_PICTURE_REQUEST_CODE)
            }
        }
        findViewById<Button>(R.id.cancelImagePickerButton).setOnClickListener {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(PHOTO_URI_KEY, currentPhotoPathUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val buttonViews = arrayOf<View>(
            findViewById<Button>(R.id.takePictureImagePickerButton),
            findViewById<Button>(R.id.selectPictureImagePickerButton),
            findViewById<Button>(R.id.cancelImagePickerButton)
        )
        // The buttons are hidden before the background work starts, so a second pick or capture
        // cannot begin while this result is being processed.
        UiUtils.setVisibility(View.INVISIBLE, true, null, *buttonViews)

        val progressViews = arrayOf<View>(
            findViewById<ProgressBar>(R.id.loadingImagePickerProgressBar)
        )
        UiUtils.setVisibility(View.VISIBLE, true, null, *progressViews)


        launchIo {
            if (requestCode == TAKE_PICTURE_REQUEST_CODE) {
                if (currentPhotoPathUri != null) {
                    val imageUri = currentPhotoPathUri
                    // A camera closed without a picture leaves the row empty, so it is deleted.
                    if (resultCode != Activity.RESULT_OK) contentResolver.delete(imageUri!!, null, null)
                    val imageBitmap = if (resultCode == Activity.RESULT_OK) bitmapFromUri(imageUri!!) else null
                    if (imageBitmap != null) {
                        // The bitmap and URI are added to the activity's own launch intent, which
                        // is then returned, so the caller also gets back the extras it sent, such
                        // as the title.
                        intent.putExtra(Constants2.Common.Extras.IMAGE_BITMAP, imageBitmap)
                        intent.putExtra(Constants2.Common.Extras.IMAGE_URI, imageUri)
                        setResult(Activity.RESULT_OK, intent)
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                    }
                }
                else {
                    // Without a capture URI, the camera's result data is read for a bitmap under
                    // the "data" key; if none is there, the result is cancelled.
                    val imageBitmap: Bitmap? = data?.getParcelableExtra("data")
                    val backIntent = Intent()
                    if (imageBitmap != null) {
                        backIntent.putExtra(Constants2.Common.Extras.IMAGE_BITMAP, imageBitmap)
                        setResult(Activity.RESULT_OK, backIntent)
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                    }
                }
                // Every path in this branch sets a result before this point, so the caller
                // receives either OK or CANCELED.
                finish()
            }
            else if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
                if (data != null && data.data != null) {
                    val backIntent = Intent()
                    // A decoding failure comes back from bitmapFromUri as null rather than as an
                    // exception.
                    val imageBitmap = bitmapFromUri(data.data!!)

                    val directory = filesDir
                    // A random name under the app's files directory gives each picked image its
                    // own copy.
                    val file = directory.absolutePath + "/" +
                            AndroidUtils.randomId() + ".JPG"
                    val mediaFile = File(file)

                    // The result is OK only when the bitmap decoded and the copy succeeded.
                    val saved = savefile(data.data!!, mediaFile)
                    if (imageBitmap != null && saved) {
                        backIntent.putExtra(Constants2.Common.Extras.IMAGE_BITMAP, imageBitmap)

                        // The caller gets the URI of the private copy, not the picker's content
                        // URI.
                        backIntent.putExtra(Constants2.Common.Extras.IMAGE_URI, Uri.fromFile(mediaFile))
                        setResult(Activity.RESULT_OK, backIntent)
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                    }
                } else {
                    // Missing data, or data without a URI, counts as cancelled.
                    setResult(Activity.RESULT_CANCELED)
                }

                finish()
            }
        }
    }

    /**
     * Copies in 1024-byte chunks and overwrites dest (append is false); false when the copy failed.
     */
    fun savefile(sourceuri: Uri, dest: File): Boolean {
        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null
        try {
            // Both streams are opened inside the try, so a failure to open also returns false, and
            // the finally closes whichever stream was opened.
            bis = BufferedInputStream(contentResolver.openInputStream(sourceuri))
            bos = BufferedOutputStream(FileOutputStream(dest, false))
            val buf = ByteArray(1024)
            var count = bis.read(buf)
            // read returns -1 at the end of the stream; only count bytes of each chunk are
            // written, so a short last chunk writes just its filled part.
            while (count != -1) {
                bos.write(buf, 0, count)
                count = bis.read(buf)
            }
            // A write error held in the buffer shows here, not at close.
            bos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            // Close errors are only logged and do not change the returned value.
            try {
                bis?.close()
                bos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return true
    }

    private fun bitmapFromUri(uri: Uri): Bitmap? {
        return try {
            // Any exception during decoding is logged and turned into null, which onActivityResult
            // treats as cancellation.
            BitmapUtils2.decodeInSize(this, uri, 50)

        } catch (e: Exception) {
            GeLog.e("ImagePickerActivity", "onActivityResult: ", e)
            null
        }
    }


    companion object {

        private const val TAKE_PICTURE_REQUEST_CODE = 1
        private const val SELECT_PICTURE_REQUEST_CODE = 2
        private const val PHOTO_URI_KEY = "currentPhotoPathUri"

        fun startForResult(
                activityForResult: Activity? = null,
                fragmentForResult: Fragment? = null,
                requestCode: Int,
                title: String? = null
        ) {
            // With neither an activity nor a fragment, nothing is launched; when both are given,
            // the activity is used.
            if (activityForResult != null || fragmentForResult != null) {
                val activity = activityForResult ?: fragmentForResult!!.requireActivity()
                val intent = Intent(activity, ImagePickerActivity::class.java)
                // A null title is still put; getStringExtra then returns null and the screen keeps
                // its default title.
                intent.putExtra(Constants2.Common.Extras.TITLE, title)
                when {
                    activityForResult != null -> {
                        activityForResult.startActivityForResult(intent, requestCode)
                    }
                    fragmentForResult != null -> {
                        // Starting through the fragment routes the result to the fragment's own
                        // onActivityResult with the given request code.
                        fragmentForResult.startActivityForResult(intent, requestCode)
                    }
                }
            }
        }
    }
}
