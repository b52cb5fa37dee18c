/*
 * Shows a three-page ViewPager with a bottom navigation bar and keeps the two in step. initView
 * gives the pager its adapter, then links them both ways: a page change selects the matching tab,
 * and a tab tap moves the pager to its page. Both views are looked up lazily, on first use.
 */
package com.fennolia.parttime.view.module

import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.view.adapter.MainTabAdapter

class MainActivity : BaseActivity() {

    private val mViewpager by lazy {
            findViewById<ViewPager>(R.id.viewpager)
    }

    private val mTabs by lazy {
        findViewById<BottomNavigationView>(R.id.tabs)
    }

    override fun setLayoutResourceID() = R.layout.activity_main

    override fun initView() {
        mViewpager.adapter = MainTabAdapter(supportFragmentManager)

        mViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                // Pages 0, 1 and 2 map to the home, list and mine tabs; any other position falls
                // back to the home tab.
                mTabs.selectedItemId = when(position) {
                    0-> R.id.tab_home
                    1-> R.id.tab_list
                    2-> R.id.tab_mine
                    else -> R.id.tab_home
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}
        })

        mTabs.setOnNavigationItemSelectedListener {
            when(it.itemId) {
                R.id.tab_home -> mViewpager.currentItem = 0
                R.id.tab_list -> mViewpager.currentItem = 1
                R.id.tab_mine -> mViewpager.currentItem = 2
            }
            // Returning true lets the tapped tab show as selected; an id not listed above leaves
            // the page unchanged.
            true
        }
    }
}
