/*
 * setTextArray shows the first line, and restart schedules next after DELAY ms. next advances
 * index modulo the number of lines, shows that line and reposts itself. Detaching cancels the
 * loop, and attaching starts it again from the current index.
 */
package com.fennolia.parttime.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows its lines one after another, a new one every few seconds while attached.
 */
class MarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var lines: Array<String> = emptyArray()
    private var index = 0
    private val next = object : Runnable {
        override fun run() {
            // With three lines, index runs 0, 1, 2, 0, and so on.
            index = (index + 1) % lines.size
            text = lines[index]
            postDelayed(this, DELAY)
        }
    }

    fun setTextArray(lines: Array<String>) {
        this.lines = lines
        index = 0
        text = lines.firstOrNull()
        restart()
    }

    private fun restart() {
        removeCallbacks(next)
        // Zero or one line never starts the loop, so the modulo in next never sees a size of zero.
        if (lines.size > 1 && isAttachedToWindow) postDelayed(next, DELAY)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val DELAY = 3000L
    }
}
