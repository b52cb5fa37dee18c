/*
 * Backs the main pager with three fragments built once in init: HomeFragment at position 0,
 * ListFragment at 1 and MineFragment at 2. getCount follows the list size.
 */
package com.fennolia.parttime.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.fennolia.parttime.view.module.home.HomeFragment
import com.fennolia.parttime.view.module.home.ListFragment
import com.fennolia.parttime.view.module.home.MineFragment

import java.util.ArrayList

class MainTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val mFragments = ArrayList<Fragment>()

    init {
        mFragments.add(HomeFragment())
        mFragments.add(ListFragment())
        mFragments.add(MineFragment())
    }

    /**
     * Hands back the stored instance on every call and never creates a new fragment.
     */
    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size
}
