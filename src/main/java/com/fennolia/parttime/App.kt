/*
 * Registers itself with Toasts at startup and holds a process-wide, in-memory token.
 */
package com.fennolia.parttime

import android.app.Application
import com.fennolia.parttime.util.Toasts

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Toasts.register(this)
    }

    companion object{
        var token:String? = null
    }
}
