/*
 * Hands a fixed list of fragments to a ViewPager, with optional tab titles. The page count comes
 * from mFragments only, and titles are read at the same positions.
 */
package com.solrotra.hjtworker.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * TabLayout与ViewPager的适配器
 */
class BaseViewPagerAdapter(
    fm: FragmentManager,
    private val mTitles: List<String>?,
    private val mFragments: List<Fragment>
) : FragmentStatePagerAdapter(fm) {

    override fun getPageTitle(position: Int): CharSequence? {
        // A null or empty title list gives every tab an empty title.
        return if (mTitles == null || mTitles.isEmpty()) "" else mTitles[position]
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
