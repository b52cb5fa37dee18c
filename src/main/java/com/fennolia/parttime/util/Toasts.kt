/*
 * Shows short toasts with the Application that was registered; before register is called,
 * showShort does nothing.
 */
package com.fennolia.parttime.util

import android.app.Application
import android.widget.Toast

object Toasts {
    private var app: Application? = null

    fun register(app: Application) {
        this.app = app
    }

    fun showShort(message: String) {
        app?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}
