/*
 * Callback for a tapped list item together with its view.
 */
package com.fennolia.parttime.util

import android.view.View

interface OnTouchListener<T> {
    fun onTouch(view: View, item: T)
}
