/*
 * Supplies one image view per screenshot path, filled from the file on disk each time the view is
 * requested.
 */
package com.jh.common.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jh.common.test.R;

import java.util.List;

/**
 * The screenshots of an app from their downloaded files, small on the details screen or full
 * size in the preview; a null path (a failed download) shows the failure picture.
 */
public class ApplicationDetailsGalleryAdapter extends BaseAdapter {

	private Context context;
	private List<String> localPaths;
	/**
	 * true makes each new item fill the gallery; false keeps the item layout's own size.
	 */
	private boolean fullSize;

	public ApplicationDetailsGalleryAdapter(Context context, List<String> localPaths, boolean fullSize) {
		this.context = context;
		this.localPaths = localPaths;
		this.fullSize = fullSize;
	}

	@Override
	public int getCount() {
		return localPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return localPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.common_app_appdetails_gallery_item, null);
			// Only new views get these params; recycled views already have them, because one
			// adapter keeps a single fullSize value.
			if (fullSize) {
				convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
			}
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.grallery_item);
		String path = localPaths.get(position);
		// A null entry shows the failure drawable in place of a screenshot.
		if (path == null) {
			image.setImageResource(R.drawable.app_detail_preview_fail);
		} else {
			// The file is decoded at full resolution; if decoding fails, decodeFile returns null
			// and the image view shows nothing.
			image.setImageBitmap(BitmapFactory.decodeFile(path));
		}
		return convertView;
	}
}
