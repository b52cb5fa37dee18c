/*
 * Backs a pager of four tabs whose titles come from mTitle. Each page is a WorkTabFragment built
 * once in init.
 */
package com.fennolia.parttime.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.fennolia.parttime.view.module.mine.WorkTabFragment

class WorkTabAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    private val mTitle = listOf("已报名", "已录用", "已到岗", "已结算")
    private val mFragments = mutableListOf<Fragment>()

    init {
        // The count starts at 1, so position 0 gets 1 and position 3 gets 4, and fragments and
        // titles still line up by position.
        for (i in 1..mTitle.size) {
            mFragments.add(WorkTabFragment.newInstance(i))
        }
    }

    override fun getPageTitle(position: Int): CharSequence? = mTitle[position]

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount() = mFragments.size
}
