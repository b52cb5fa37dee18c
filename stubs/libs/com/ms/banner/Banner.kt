// Stand-in for the banner library's Banner view (not served by any registry): one page per item in a
// ViewPager, turned on a timer while attached, a tap on a page reported with the list and its position.
package com.ms.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ms.banner.holder.BannerViewHolder

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface OnBannerClickListener {
        fun onBannerClick(list: List<*>?, position: Int)
    }

    private val pager = ViewPager(context)
    private var pages: List<Any?> = emptyList()
    private var holder: BannerViewHolder<Any?>? = null
    private var listener: OnBannerClickListener? = null
    private var autoPlay = false
    private val turn = object : Runnable {
        override fun run() {
            if (pages.size > 1) pager.currentItem = (pager.currentItem + 1) % pages.size
            postDelayed(this, DELAY)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAutoPlay(autoPlay: Boolean): Banner {
        this.autoPlay = autoPlay
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> setPages(list: List<T>, holder: BannerViewHolder<T>): Banner {
        pages = list
        this.holder = holder as BannerViewHolder<Any?>
        return this
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener): Banner {
        this.listener = listener
        return this
    }

    fun start(): Banner {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun getItemPosition(item: Any) = POSITION_NONE

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = holder!!.createView(context)
                holder!!.onBind(context, position, pages[position])
                page.setOnClickListener { listener?.onBannerClick(pages, position) }
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        restartTimer()
        return this
    }

    fun update(list: List<*>) {
        pages = list
        pager.adapter?.notifyDataSetChanged()
        restartTimer()
    }

    private fun restartTimer() {
        removeCallbacks(turn)
        if (autoPlay && isAttachedToWindow) postDelayed(turn, DELAY)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartTimer()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val DELAY = 3000L
    }
}
