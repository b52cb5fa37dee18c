package com.fennolia.parttime

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennolia.parttime.view.module.MainActivity
import com.ms.banner.Banner
import org.junit.Test

/**
 * The README's start command: the stub server, and MainActivity in Robolectric as its host; prints
 * what the home tab shows.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val main = launch(MainActivity::class.java)
        val jobs = main.findViewById<RecyclerView>(R.id.recycler_view)
        val banners = (main.findViewById<Banner>(R.id.ad_page).getChildAt(0) as ViewPager).adapter!!
        waitUntil { jobs.adapter!!.itemCount > 0 && banners.count > 0 }
        println("Home tab (${main.text(R.id.toolbar_title)}), server ${server.apiPort}:")
        jobs.texts(R.id.title).forEach { println("  job: $it") }
        println("  banners: ${banners.count}")
    }
}
