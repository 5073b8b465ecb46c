/*
 * Full-screen pager over the images of a news item, started with a "paths" list of image urls and
 * the "image" url to open at. One ImageView is created per path. Each image is read from its
 * FileCache file or downloaded into it, then decoded, stored in BitmapCache under its index and
 * set on the view. Paging loads the selected image and releases the bitmaps two pages away. The
 * save button copies the current image's cached file on the application thread pool and reports
 * through handler, and onDestroy nulls imageViews, which download callbacks check before touching
 * views.
 */
package com.jh.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.NewsContentImageAdapter;
import com.jh.news.view.imageloader.BitmapCache;
import com.jh.news.view.imageloader.FileCache;
import com.jh.news.view.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 咨询显示图片
 */
public class NewsContentImageShowActivity extends BaseActivity implements View.OnClickListener {

	/** 存放图片路径 */
	private List<String> paths = null;
	private List<ImageView> imageViews;
	private BitmapCache cache;
	private static final int DEGREES = 90;
	private TextView currentTextView, allTextView;
	private ViewPager viewPager;
	private Button include_nav_save_button_save = null;
	private String currentUrl = null;// 当前保存的page图片地址；
	/**
	 * Index of the page on screen. It is updated on each page change and used by the save button.
	 */
	private int savePagePhotoPosition = 0;// 保存的page图片的位置

	private static final int SAVE_UP = 100;// 保存成功标示；
	private static final int SAVE_DOWN = 101;// 保存失败标示；

	private ImageLoader mImageLoader;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_content_photoshow);
		context = this;
		currentTextView = (TextView) findViewById(R.id.iv_news_showphoto_title_tv1);
		allTextView = (TextView) findViewById(R.id.iv_news_showphoto_title_tv3);
		include_nav_save_button_save = (Button) findViewById(R.id.include_nav_save_button_save);

		cache = BitmapCache.getInstance();
		Intent intent = getIntent();
		paths = intent.getStringArrayListExtra("paths");
		currentUrl = intent.getStringExtra("image");
		// The image url must be in paths. Otherwise the index is -1 and the lookups below throw.
		int currentIndex = paths.indexOf(currentUrl);
		
		savePagePhotoPosition = currentIndex;
		// 显示张数
		currentTextView.setText("" + (currentIndex + 1));
		allTextView.setText("" + paths.size());
		mImageLoader = new ImageLoader(this);
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < paths.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Tapping any image closes the viewer.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				finish();	
				}
			});
			imageViews.add(imageView);
		}
		viewPager = (ViewPager) findViewById(R.id.vp);
		File file = FileCache.getInstance(this).getFile(paths.get(currentIndex));
		// Placeholder shown until the bitmap is available.
		imageViews.get(currentIndex).setBackgroundResource(R.drawable.default_news_photo);
		if (!file.exists()) {
			// download image
			DownloadService.getInstance().executeDownloadTask(paths.get(currentIndex),
					file.getPath(), new DownloadListener() {
						@Override
						public void success(String srcUrl, String saveLocation) {
							if (imageViews == null) return; // the viewer was closed meanwhile
							imageViews.get(currentIndex).setBackgroundResource(R.color.transparent);
							Bitmap bmp0 = BitmapFactory.decodeFile(saveLocation);
							// Bitmaps are cached under their page index as a string key.
							cache.putData(currentIndex + "", bmp0);
							imageViews.get(currentIndex).setImageBitmap(bmp0);
						};

						@Override
						public void setDownloadedSize(float downloadedSize) {

						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {

						}

						@Override
						public void failed(String srcUrl, Exception e) {
							if(imageViews!=null && currentIndex < imageViews.size() && imageViews.get(currentIndex)!= null)
							imageViews.get(currentIndex).setBackgroundResource(
									R.drawable.default_news_photo);
						}
					});
		} else {
			imageViews.get(currentIndex).setBackgroundResource(R.color.transparent);
			Bitmap bmp0 = BitmapFactory.decodeFile(file.getPath());
			cache.putData(currentIndex + "", bmp0);
			imageViews.get(currentIndex).setImageBitmap(bmp0);
		}

		MyPageChangeListener mPageChangeListener = new MyPageChangeListener();
		viewPager.setAdapter(new NewsContentImageAdapter(imageViews, paths));
		viewPager.setOnPageChangeListener(mPageChangeListener);
		viewPager.setCurrentItem(currentIndex);

		// 为保存图片按钮设置监听器；
		include_nav_save_button_save.setOnClickListener(this);
	}
	
	 /**
     * 清空图片缓存并释放图片。
     */
    @Override
	protected void onDestroy() {
    	// The cache is emptied and the views unset before imageViews is nulled. The null then
    	// tells pending download callbacks to stop.
    	cache.clearCache();

		for(ImageView view : imageViews) {
			view.setImageBitmap(null);
		}

		imageViews.clear();
		imageViews = null;

		super.onDestroy();
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	@Override
	public void init() {

	}

	/**
	 * 实现保存图片的事件监听器；
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.include_nav_save_button_save)// 保存当前显示的图片到指定路径；
		{		
			// Saves the image of the page on screen. Its cached file is what gets copied, so it
			// must already be downloaded.
			final String srcUrl = paths.get(savePagePhotoPosition);
			final String oldPath = FileCache.getInstance(this).getFile(srcUrl).getPath();
			NewsApplication.getmThreadPool().execute(new Runnable() { 
		            @Override 
		            public void run() { 
		            	// The target name is the url's hashCode plus .jpg, so saving the same url
		            	// again gives the same name. Results 1, 0 and 2 are mapped to messages for
		            	// the handler.
		            	int result = Common.copyFile(oldPath, Common.photoNativePath+ srcUrl.hashCode()+".jpg");
		    			if (result == 1)// 保存成功
		    				handler.sendEmptyMessage(SAVE_UP);
		    			else if (result == 0)// 保存失败
		    				handler.sendEmptyMessage(SAVE_DOWN);
		    			else if(result == 2)// 文件已存在
		    				handler.sendEmptyMessage(2);
		            }
			});	
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 翻页时加载当前图片，并清空前后相隔两页的图片；
		@Override
		public void onPageSelected(int position) {
			
			// Recorded first, so the save button follows the page even while its image downloads.
			savePagePhotoPosition = position;
			
			//提前拿到本地文件
			String imageUrl = paths.get(position);
			File file = FileCache.getInstance(NewsContentImageShowActivity.this).getFile(imageUrl);
			// Decoded before the existence check. The bitmap is set on the view only in the branch
			// where the file exists.
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			cache.putData(position + "", bmp);
			imageViews.get(position).setBackgroundResource(R.drawable.default_news_photo);
			
			if (!file.exists()) {
					DownloadService.getInstance().executeDownloadTask(paths.get(position),
							file.getPath(), new DownloadListener() {
								@Override
								public void success(String srcUrl, String saveLocation) {
									if (imageViews == null) return; // the viewer was closed meanwhile
									imageViews.get(position).setBackgroundResource(R.color.transparent);
									Bitmap bmp0 = BitmapFactory.decodeFile(saveLocation);
									cache.putData(position + "", bmp0);
									imageViews.get(position).setImageBitmap(bmp0);
								};

								@Override
								public void setDownloadedSize(float downloadedSize) {

								}

								@Override
								public void setDownAllSize(float downLoadAllSize) {

								}

								@Override
								public void failed(String srcUrl, Exception e) {
									if (imageViews == null) return; // the viewer was closed meanwhile
									imageViews.get(position).setBackgroundResource(R.drawable.default_news_photo);
								}
							});
			} else {
				imageViews.get(position).setBackgroundResource(R.color.transparent);
				imageViews.get(position).setImageBitmap(bmp);
			}
			
			// Pages two away are released. For example, selecting page 5 clears 3 and 7, while
			// neighbors 4 and 6 keep their bitmaps. The range checks skip indexes outside the
			// list.
			int pro2 = position - 2;
			int next2 = position + 2;
			if (pro2 >= 0) {
				imageViews.get(pro2).setImageBitmap(null);
			}
			if (next2 <= imageViews.size() - 1) {
				imageViews.get(next2).setImageBitmap(null);
			}
			int currentPosition = position + 1;
			currentTextView.setText("" + currentPosition);
		}

	}

	/**
	 * Created with the activity on the main thread, so toasts run there even though the copy posts
	 * from a pool thread. Code 2, a file that already exists, shows no message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SAVE_UP)// 保存新闻中的图片成功
			{
				showToastShort("文件保存至 " + Common.photoNativePath + " 目录下");
			} else if (msg.what == SAVE_DOWN)// 保存失败
				showToastShort("文件保存失败！");
			else if (msg.what == 2)// 图片文件已存在
			{
			}
		};
	};
}
