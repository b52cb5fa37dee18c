// Stand-in for the flow layout library's TagFlowLayout (not served by any registry): a FlowLayout of
// the adapter's views; a tap toggles a view's selected state and reports the selected positions.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import java.util.TreeSet

class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {

    fun interface OnSelectListener {
        fun onSelected(selectPosSet: Set<Int>)
    }

    private val selected = TreeSet<Int>()
    private var listener: OnSelectListener? = null

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            selected.clear()
            for (position in 0 until (value?.getCount() ?: 0)) {
                val view = value!!.viewAt(this, position)
                view.setOnClickListener {
                    it.isSelected = !it.isSelected
                    if (it.isSelected) selected.add(position) else selected.remove(position)
                    listener?.onSelected(TreeSet(selected))
                }
                addView(view)
            }
        }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }
}
