/*
 * Pager adapter over a fixed list of prebuilt views: it adds a page's view to the pager when the
 * page is created and removes it when the page is destroyed.
 */
package com.norrevan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 卸载页面的ViewPager：每页一个列表(个人应用、系统应用)
 */
public class Adapter_Uninstall extends PagerAdapter {
	private List<View> list;

	public Adapter_Uninstall(Context context, List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity matches a page to
		// its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view lets instantiateItem add the same view again later without it still
		// having a parent.
		container.removeView((View) object);
	}
}
