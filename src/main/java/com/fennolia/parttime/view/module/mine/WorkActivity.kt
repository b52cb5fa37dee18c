/*
 * Hosts the user's applications as tabs. WorkTabAdapter supplies the pages, and setupWithViewPager
 * makes the TabLayout follow them. EXTRA_STATUS selects which page is shown first.
 */
package com.fennolia.parttime.view.module.mine

import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity
import com.fennolia.parttime.model.data.EXTRA_STATUS
import com.fennolia.parttime.view.adapter.WorkTabAdapter
import com.google.android.material.tabs.TabLayout

/**
 * My applications, one tab per status; EXTRA_STATUS (0 to 3) picks the tab.
 */
class WorkActivity : BaseActivity() {

    private val mToolbarBack: ImageView by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val mToolbarTitle: TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val mTabs: TabLayout by lazy { findViewById<TabLayout>(R.id.tabs) }
    private val mViewpager: ViewPager by lazy { findViewById<ViewPager>(R.id.viewpager) }

    override fun setLayoutResourceID() = R.layout.activity_work

    override fun initView() {
        mToolbarTitle.text = "我的兼职"
        mToolbarBack.setOnClickListener { finish() }
        mViewpager.adapter = WorkTabAdapter(supportFragmentManager)
        mTabs.setupWithViewPager(mViewpager)
        // The extra is used as a page index, with the first page as the default. The adapter must
        // be set before this line, because ViewPager ignores a current item while it has no
        // adapter and clamps an index past the last page.
        mViewpager.currentItem = intent.getIntExtra(EXTRA_STATUS, 0)
    }
}
