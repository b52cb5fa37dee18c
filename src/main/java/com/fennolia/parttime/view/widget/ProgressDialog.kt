/*
 * Inflates dialog_progress and sets its content TextView to the text given to the constructor,
 * which is empty by default.
 */
package com.fennolia.parttime.view.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fennolia.parttime.R

/**
 * A spinner with a line of text.
 */
class ProgressDialog(private val content: String = "") : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_progress, container, false)
        view.findViewById<TextView>(R.id.content).text = content
        return view
    }
}
