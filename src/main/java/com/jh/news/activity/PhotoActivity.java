/*
 * Shows the current user's photo full screen without a title bar, loading it through ImageLoader
 * from the user's stored photo value, and asks ImageLoader to delete that photo when the screen is
 * destroyed.
 */
package com.jh.news.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.model.ReturnUserDTO;
import com.jh.news.model.User;
import com.jh.news.view.imageloader.ImageLoader;

public class PhotoActivity extends BaseActivity {

	private ImageView imagePhoto;
	
	private User user;
	
	private ReturnUserDTO returnUserDTO;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口Title
        this.setContentView(R.layout.phone_activity);
		user = NewsApplication.getNewsUser();
		returnUserDTO = user.getReturnUserDTO();
		imagePhoto = (ImageView) findViewById(R.id.photo_activity_image);
		ImageLoader.load(this, imagePhoto, returnUserDTO.getPhoto(), 0);
    }

	@Override
	protected void onDestroy() {
		// Skipped when the user has no photo, so delete is not called with null.
		if(returnUserDTO.getPhoto() != null){
			ImageLoader.delete(this, returnUserDTO.getPhoto());
		}
		super.onDestroy();
	}
	
}
