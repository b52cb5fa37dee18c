/*
 * Each of the three buttons first dismisses the dialog and then calls the matching method of the
 * listener.
 */
package com.fennolia.parttime.view.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fennolia.parttime.R

/**
 * Offers 拍照, 相册 and 取消, and closes after a choice.
 */
class SelectDialog : DialogFragment() {
    interface OnClickListener {
        fun onPhoto()
        fun onAlbum()
        fun onCancel()
    }

    /**
     * The listener lives only in this field and must be set before the dialog is shown; without
     * one the buttons only close the dialog.
     */
    private var listener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_select, container, false)
        view.findViewById<View>(R.id.photo).setOnClickListener { dismiss(); listener?.onPhoto() }
        view.findViewById<View>(R.id.album).setOnClickListener { dismiss(); listener?.onAlbum() }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss(); listener?.onCancel() }
        return view
    }
}
