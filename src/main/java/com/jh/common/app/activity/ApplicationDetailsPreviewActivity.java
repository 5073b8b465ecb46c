/*
 * Shows an app's downloaded screenshots full size in a gallery, using the same adapter as the
 * details screen.
 */
package com.jh.common.app.activity;

import android.os.Bundle;
import android.widget.Gallery;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.adapter.ApplicationDetailsGalleryAdapter;
import com.jh.common.test.R;

import java.util.ArrayList;

/**
 * An app's screenshots at full size; extra "images" holds their downloaded files.
 */
public class ApplicationDetailsPreviewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_appdetails_preview);
		init();
	}

	@Override
	public void init() {
		// The sender must put this list in the intent; the adapter reads its size immediately.
		ArrayList<String> images = getIntent().getStringArrayListExtra("images");
		Gallery gallery = (Gallery) findViewById(R.id.app_detail_gallery_preview_big);
		// true selects the full-size layout params for each item.
		gallery.setAdapter(new ApplicationDetailsGalleryAdapter(this, images, true));
	}
}
