package ipanel.join.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import ipanel.join.configuration.View;

import org.json.JSONArray;

/**
 * Pages from a JSON array of view configurations: each page is the widget its "class" names,
 * built with its (Context, View) constructor and tagged "_BasicPagerAdapter_" + position. Looping,
 * the pages repeat without end.
 */
public class BasicPagerAdapter extends PagerAdapter {

	private JSONArray mPages;
	private boolean mLoop;

	public BasicPagerAdapter(JSONArray pages) {
		this(pages, false);
	}

	public BasicPagerAdapter(JSONArray pages, boolean loop) {
		mPages = pages;
		mLoop = loop;
	}

	@Override
	public int getCount() {
		return mLoop && mPages.length() > 0 ? Integer.MAX_VALUE : mPages.length();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			View data = new View(mPages.getJSONObject(position % mPages.length()));
			android.view.View page = (android.view.View) Class.forName(data.getClassName())
					.getConstructor(Context.class, View.class)
					.newInstance(container.getContext(), data);
			page.setTag("_BasicPagerAdapter_" + position);
			// A configuration container lays the page out by the page's own LayoutParams bind.
			if (container instanceof IConfigViewGroup) {
				container.addView(page, ((IConfigViewGroup) container).genConfLayoutParams(data));
			} else {
				container.addView(page);
			}
			return page;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((android.view.View) object);
	}

	@Override
	public boolean isViewFromObject(android.view.View view, Object object) {
		return view == object;
	}
}
