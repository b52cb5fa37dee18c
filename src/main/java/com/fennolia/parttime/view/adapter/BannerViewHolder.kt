/*
 * Supplies the banner library's page view: createView inflates the page layout and keeps its image
 * view, then onBind loads the item's picture URL into that view with Glide.
 */
package com.fennolia.parttime.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.fennolia.parttime.R
import com.fennolia.parttime.model.data.remote.BannerData

class BannerViewHolder : com.ms.banner.holder.BannerViewHolder<BannerData> {
    private var mCardView: ImageView? = null
    override fun onBind(context: Context, position: Int, data: BannerData?) {
        // Relies on createView having run first for this holder, since mCardView is only set there
        // and the !! throws while it is null.
        Glide.with(context).load(data?.picUrl).into(mCardView!!)
    }

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_banner, null)
        mCardView = view.findViewById(R.id.banner_bg)
        return view
    }
}
