// Stand-in for the flow layout library's TagAdapter (not served by any registry): one view per item.
package com.zhy.view.flowlayout

import android.view.View

abstract class TagAdapter<T>(private val data: List<T>) {

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View

    fun getCount() = data.size

    internal fun viewAt(parent: FlowLayout, position: Int) = getView(parent, position, data[position])
}
