package com.fennolia.parttime.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

object PhotoUtils {
    /**
     * The camera writes its picture to path, shared through the app's FileProvider.
     */
    fun getPhotoFromCamera(activity: Activity, requestCode: Int, path: String) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, sharedUri(activity, path))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The crop reads uri and writes the cropped picture to outPath.
     */
    fun photoZoom(activity: Activity, uri: Uri, outPath: String, requestCode: Int, aspectX: Int, aspectY: Int) {
        val intent = Intent("com.android.camera.action.CROP")
            .setDataAndType(uri, "image/*")
            .putExtra("crop", "true")
            .putExtra("aspectX", aspectX)
            .putExtra("aspectY", aspectY)
            .putExtra("return-data", false)
            .putExtra(MediaStore.EXTRA_OUTPUT, sharedUri(activity, outPath))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The file at path as a content Uri of the app's FileProvider, which other apps can be granted.
     */
    fun sharedUri(activity: Activity, path: String): Uri =
        FileProvider.getUriForFile(activity, "${activity.packageName}.provider", File(path))
}
