/*
 * Pager adapter for the home-page hot-spot news carousel, with one page for each item in the
 * ReturnPartListDTO hot-spot list. The constructor inflates every page view in advance and shows
 * the first title. instantiateItem attaches a view, loads its image and opens the news item on
 * click. updateTitle is public so the page-change code can show the matching title.
 */
package com.jh.news.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.activity.NewsContentActivity;
import com.jh.news.model.HotSpotNewsDTO;
import com.jh.news.model.ReturnPartListDTO;
import com.jh.news.view.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告Adapter
 */
public class DefaultpaperVPHotSpotAdapter extends PagerAdapter {

	private Activity mcontext = null;

	private ReturnPartListDTO returnPartListDTO = null;

	private View[] views = null;

	/**
	 * One page view for each hot-spot item, in list order; it stays empty when the DTO or its list
	 * is null.
	 */
	private List<View> imageviewlist = null;

	private TextView titleTextView;

	public DefaultpaperVPHotSpotAdapter(Activity mContext,
			ReturnPartListDTO returnPartListDTO, TextView titleTextView) {
		this.mcontext = mContext;
		this.returnPartListDTO = returnPartListDTO;
		this.titleTextView = titleTextView;
		imageviewlist = new ArrayList<View>();
		if (null != this.returnPartListDTO
				&& null != this.returnPartListDTO.getHotSpotNews()) {
			LayoutInflater li = LayoutInflater.from(mcontext);
			for (int i = 0; i < returnPartListDTO.getHotSpotNews().size(); i++) {
				View view = li.inflate(R.layout.defaultpaper_hotspot, null);
				imageviewlist.add(view);
			}
		}
		updateTitle(0);
	}

	public int getCount() {
	    int size = 0;
	    // A null DTO or list is caught here and reported as zero pages.
	    try {
            size = returnPartListDTO.getHotSpotNews().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return size;
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * Pages are never detached, so instantiateItem checks whether a page already has a parent
	 * before adding it.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	public Object instantiateItem(ViewGroup container, final int position) {
		try {
			// The index is taken modulo the list size; for example, with 3 items, position 4 uses
			// view 1.
			View v = imageviewlist.get(position
					% returnPartListDTO.getHotSpotNews().size());
			if (v.getParent() == null)
				((ViewPager) container).addView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView imageView = (ImageView) imageviewlist.get(position
				% returnPartListDTO.getHotSpotNews().size()).findViewById(
				R.id.hotspot_image);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsContentActivity.startActivityWithName(mcontext,
						returnPartListDTO.getHotSpotNews().get(position));
			}
		});
		ImageLoader.load(mcontext, imageView,
				returnPartListDTO.getHotSpotNews().get(position)
						.getNewsImageUrl(), R.drawable.default_news_photo);
		return imageviewlist.get(position
				% returnPartListDTO.getHotSpotNews().size());
	}

	/**
	 * 根据position 来更新显示的Title，只去取得了List index的range
	 * 
	 * @param position
	 */
	public void updateTitle(int position) {
		try {
			// Only an index inside the list shows a title; with 3 items, position 3 or -1 hides
			// the title view instead.
			if (null != returnPartListDTO
					&& null != returnPartListDTO.getHotSpotNews()
					&& returnPartListDTO.getHotSpotNews().size() > 0
					&& position >= 0
					&& position < returnPartListDTO.getHotSpotNews().size()) {
				titleTextView.setText(returnPartListDTO.getHotSpotNews()
						.get(position).getNewsTitle());
				titleTextView.setVisibility(View.VISIBLE);
				return;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if (null != titleTextView) {
			titleTextView.setVisibility(View.GONE);
		}
	}

}
