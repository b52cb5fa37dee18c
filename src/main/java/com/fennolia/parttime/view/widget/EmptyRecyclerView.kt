/*
 * An observer is registered on each adapter passed to setAdapter and reruns check after a change,
 * insert or removal. setAdapter and setEmptyView also run check, so the list and its empty view
 * swap visibility whenever the item count reaches or leaves zero.
 */
package com.fennolia.parttime.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows its empty view instead of itself while its adapter has no items.
 */
class EmptyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var emptyView: View? = null
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = check()
        // Only changes that can alter the item count are observed here.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = check()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = check()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // The old adapter is unregistered first so that its later changes no longer toggle this
        // view.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        check()
    }

    fun setEmptyView(view: View) {
        emptyView = view
        check()
    }

    private fun check() {
        val empty = (adapter?.itemCount ?: 0) == 0
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        // Without an empty view the list stays visible even when it is empty. With one, a count of
        // 0 shows the empty view and hides the list.
        visibility = if (empty && emptyView != null) View.GONE else View.VISIBLE
    }
}
