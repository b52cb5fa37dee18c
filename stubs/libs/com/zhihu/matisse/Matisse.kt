// Stand-in for the image picker library's Matisse (not served by any registry): starts the system's
// image picker for a result and reads the picked Uris from the answer.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zhihu.matisse.engine.ImageEngine

class Matisse private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(activity, mimeTypes)

    class SelectionCreator internal constructor(private val activity: Activity, private val mimeTypes: Set<MimeType>) {
        fun restrictOrientation(orientation: Int) = this

        fun thumbnailScale(scale: Float) = this

        fun imageEngine(engine: ImageEngine) = this

        fun forResult(requestCode: Int) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.type }.toTypedArray())
            activity.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        fun from(activity: Activity) = Matisse(activity)

        fun obtainResult(data: Intent?): List<Uri> {
            val clip = data?.clipData
            if (clip != null) return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            return listOfNotNull(data?.data)
        }
    }
}
