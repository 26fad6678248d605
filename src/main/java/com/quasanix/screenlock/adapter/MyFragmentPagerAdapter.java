/*
 * Pages through a fixed list of fragments, one per position. FragmentPagerAdapter calls getItem
 * only when the FragmentManager holds no fragment for that position yet, and a null list shows no
 * pages.
 */
package com.quasanix.screenlock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器：每页一个Fragment
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int arg0) {
		return mFragments.get(arg0);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}
}
