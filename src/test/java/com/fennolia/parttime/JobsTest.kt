package com.fennolia.parttime

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennolia.parttime.view.module.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test

class JobsTest : AppTest() {

    @Test
    fun startOpensOnHomeAndTabsFollowThePager() {
        val main = launch(MainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        val tabs = main.findViewById<BottomNavigationView>(R.id.tabs)
        assertEquals(0, pager.currentItem)
        assertEquals(R.id.tab_home, tabs.selectedItemId)
        tabs.selectedItemId = R.id.tab_mine
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(R.id.tab_list, tabs.selectedItemId)
    }

    @Test
    fun homeListsTheServersJobs() {
        val main = launch(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("奶茶店店员", "传单派发", "家教老师", "超市理货员", "活动礼仪", "数据录入员"), list.texts(R.id.title))
    }
}
