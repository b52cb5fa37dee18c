package com.fennolia.parttime.util

import android.content.Context

object AppUtils {
    fun runQQ(context: Context) = runApp(context, "com.tencent.mobileqq", "QQ")

    fun runWechat(context: Context) = runApp(context, "com.tencent.mm", "微信")

    /**
     * Opens the app through its launch intent, or says that it is not installed.
     */
    private fun runApp(context: Context, packageName: String, name: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            Toasts.showShort("未安装$name")
        } else {
            context.startActivity(intent)
        }
    }
}
