/*
 * Takes a bitmap of a dialog's window and saves bitmaps as PNG files to the public pictures
 * folder. On Android 10 and above it saves through MediaStore; below that it writes the file
 * directly and runs a media scan.
 */
package com.alvinex.overseasdk.utils

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object ScreenShot {
    /** The dialog's window as it is drawn now. */
    fun captureScreen(dialog: Dialog): Bitmap {
        val view = dialog.window!!.decorView
        // The view must already be laid out, because a width or height of zero makes createBitmap
        // throw IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** A PNG in the pictures folder, made known to the media store so that the gallery shows it. */
    fun saveImageToGallery(context: Context, bitmap: Bitmap) {
        // The millisecond time keeps file names apart between saves.
        val name = "account_${System.currentTimeMillis()}.png"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            // A null Uri from insert or a null stream from openOutputStream ends in a
            // NullPointerException from !!.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } else {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            val file = File(dir, name)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The scan is what lets the gallery list a file written straight to disk on these
            // older versions.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
        }
    }
}
