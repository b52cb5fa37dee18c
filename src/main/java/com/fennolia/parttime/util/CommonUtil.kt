/*
 * Copies text to the clipboard as an unlabelled plain-text clip, and reads the installed version
 * name of the app's own package from the package manager.
 */
package com.fennolia.parttime.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object CommonUtil {
    fun saveToClipBoard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /**
     * The installed version's name.
     */
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
