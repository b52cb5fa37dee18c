// Stand-in for the banner library's page holder (not served by any registry): makes and fills one page.
package com.ms.banner.holder

import android.content.Context
import android.view.View

interface BannerViewHolder<T> {
    fun createView(context: Context): View

    fun onBind(context: Context, position: Int, data: T?)
}
