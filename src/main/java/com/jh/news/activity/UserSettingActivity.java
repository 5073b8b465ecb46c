/*
 * Lets the logged-in user edit profile fields. Most rows open a dedicated screen, while sex and
 * head photo are changed and uploaded directly from here. onStart reloads ReturnUserDTO from the
 * current user each time the screen comes to the front and redraws every field, resolving the home
 * town on a ProvinceDBHelper pool thread. A head photo is taken with the camera (request 0) or
 * picked through a document chooser (request 1), and onActivityResult reduces it to a 100x100
 * thumbnail. uploadHead then posts it, and the view shows the new image only after the server
 * reports success. User.setUserPreferences is called after each successful upload.
 */
package com.jh.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.net.JHIOException;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.model.PostUserPhotoDTO;
import com.jh.news.model.ReturnUserDTO;
import com.jh.news.model.User;
import com.jh.news.view.imageloader.ImageLoader;
import com.jh.news.view.imageloader.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.RejectedExecutionException;

public class UserSettingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Delay in milliseconds on the pool thread before uploadHead shows its progress dialog and
	 * sends the photo.
	 */
	private static final int THREAD_SLEEP_TIME = 1000;
	/**
	 * JPEG quality, on the 0 to 100 scale, used by bitmapToByte.
	 */
	private static final int BITMAP_QUALITY = 30;
	/**
	 * Mask that turns a signed byte into its unsigned value in 0 to 255; for example, -1 becomes
	 * 255.
	 */
	private static final int BYTE_TO_INT = 0XFF;
	/**
	 * Edge length in pixels of the square head thumbnail.
	 */
	private static final int BITMAP_SIZE = 100;
	
	/**
	 * Request code used by the static show; onActivityResult answers it by setting RESULT_OK.
	 */
	private static final int REQUEST_CODE_GO_TO_HOME_TOWN = 3000;
	
	private RelativeLayout rlHead;
	private RelativeLayout rlName;
	private RelativeLayout rlSex;
	private RelativeLayout rlSign;
	private RelativeLayout rlHometown;
	private RelativeLayout rlLiveplace;
	private RelativeLayout rlThinkofhometown;

	private Button btReturn;

	private ImageView ivHead;
	private ImageView ivSex;
	private TextView tvName;
	private TextView tvSign;
	private TextView tvHometown;
	private TextView tvLiveplace;
	private TextView tvThinkofhometown;
	
	private ProgressDialog progressDialogSex;
	private ProgressDialog progressDialogHead;
	
	private ReturnUserDTO returnUserDTO;
	
	/**
	 * Last known sex code. It is parsed from the DTO in setDataExceptHomeTown, replaced only after
	 * a successful upload, and stays 0 until a non-empty value is read.
	 */
	private int currentSex;
	
	private NewsApplication app;
	
	private User user;
	
	private LinearLayout special;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting);
		findView();
		setOnClick();
		// Created once and reused for every sex upload, whereas the head dialog is built fresh for
		// each upload in uploadHead.
		progressDialogSex = new ProgressDialog(this, getString(R.string.is_uploading), true);
		app = NewsApplication.getInstance();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Reloaded on every onStart, so values saved by the sub-screens show when this screen
		// returns to the front.
		user = NewsApplication.getNewsUser();
		returnUserDTO = user.getReturnUserDTO();
		setData();
	}
	
	private void setData(){
		// The synchronous fields are filled first; the home town is resolved off the UI thread and
		// posted back via runOnUiThread before tvHometown is touched.
		setDataExceptHomeTown();
		
		//读取家乡---------------------------------------------
		ProvinceDBHelper.getInstance().getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final String homeTown =  returnUserDTO.getHometownString(getApplicationContext());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (!TextUtils.isEmpty(homeTown))
							tvHometown.setText(homeTown);
						else
							tvHometown.setText(getString(R.string.not_filled));
					}
				});
			}
		});
		//读取家乡---------------------------------------------
	}
	
	private void setDataExceptHomeTown(){
		String photo = returnUserDTO.getPhoto();
		String name = returnUserDTO.getUserName();
		String sex = returnUserDTO.getSex();
		String personalized = returnUserDTO.getPersonalized();
		String liveCity = returnUserDTO.getLiveCity();
		String missHome = returnUserDTO.getMissHome();
		
		// With no photo, the view is left as it is; ivHead's click handler then depends on whether
		// a drawable exists.
		if(!TextUtils.isEmpty(photo)){			//如果有图片,取圖片
			ImageLoader.load(this, ivHead, photo, R.color.transparent);
		}
		
		if(!TextUtils.isEmpty(name)){			//有姓名,显示姓名
			tvName.setText(name);
		}else {
			tvName.setText(getString(R.string.not_filled));
		}
		
		// An empty sex leaves both the icon and currentSex unchanged; code 2 shows the male icon
		// and any other number the female one.
		if(!TextUtils.isEmpty(sex)){			//如果有性别,显示性别
			currentSex = Integer.parseInt(sex);
			if(2 == currentSex){
				ivSex.setBackgroundResource(R.drawable.male);
			}else {
				ivSex.setBackgroundResource(R.drawable.female);
			}
		}
		
		if(!TextUtils.isEmpty(personalized)){   //如果有个性签名,显示个性签名
			tvSign.setText(personalized);
		}else {
			tvSign.setText(getString(R.string.not_filled));
		}
				
		if(!TextUtils.isEmpty(liveCity)){		//如果有居住地,显示居住地
			tvLiveplace.setText(liveCity);
		}else {
			tvLiveplace.setText(getString(R.string.not_filled));
		}
		
		if(!TextUtils.isEmpty(missHome)){
			tvThinkofhometown.setText(missHome);
		}else {
			tvThinkofhometown.setText(getString(R.string.not_filled));
		}
	}
	
	private void setOnClick(){
		btReturn.setOnClickListener(this);
		rlHead.setOnClickListener(this);
		rlName.setOnClickListener(this);
		rlSex.setOnClickListener(this);
		rlSign.setOnClickListener(this);
		rlHometown.setOnClickListener(this);
		rlLiveplace.setOnClickListener(this);
		rlThinkofhometown.setOnClickListener(this);
		ivHead.setOnClickListener(this);
	}
	
	private void findView() {
		btReturn = (Button) findViewById(R.id.include_nav_usersetting_return);
		
		rlHead = (RelativeLayout) findViewById(R.id.activity_user_setting_head);
		rlName = (RelativeLayout) findViewById(R.id.activity_user_setting_name);
		rlSex = (RelativeLayout) findViewById(R.id.activity_user_setting_sex);
		rlSign = (RelativeLayout) findViewById(R.id.activity_user_setting_sign);
		rlHometown = (RelativeLayout) findViewById(R.id.activity_user_setting_hometown);
		rlLiveplace = (RelativeLayout) findViewById(R.id.activity_user_setting_liveplace);
		rlThinkofhometown = (RelativeLayout) findViewById(R.id.activity_user_setting_thinkofhometown);
		
		ivHead = (ImageView) findViewById(R.id.activity_user_setting_ivhead);
		tvName = (TextView) findViewById(R.id.activity_user_setting_tvname);
		ivSex = (ImageView) findViewById(R.id.activity_user_setting_ivsex);
		tvSign = (TextView)findViewById(R.id.activity_user_setting_tvsign);
		tvHometown = (TextView)findViewById(R.id.activity_user_setting_tvhometown);
		tvLiveplace = (TextView)findViewById(R.id.activity_user_setting_tvliveplace);
		tvThinkofhometown = (TextView)findViewById(R.id.activity_user_setting_tvthinkofhometown);
				
		special = (LinearLayout)findViewById(R.id.special);
		
		if(NewsApplication.existDefaultNewsId()){
			special.setVisibility(View.GONE);
		}else {
			special.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.include_nav_usersetting_return){			//返回
			finish();
		}else if(v.getId() == R.id.activity_user_setting_head){			//修改头像
			setHead();
		}else if(v.getId() == R.id.activity_user_setting_sex){			//修改性别
			setSex();
		}else if(v.getId() == R.id.activity_user_setting_sign){				//修改签名
			show(SettingSignActivity.class);
		}else if(v.getId() == R.id.activity_user_setting_name){				//修改昵称
			show(SettingNickActivity.class);
		}else if(v.getId() == R.id.activity_user_setting_hometown){			//家乡
			UserSettingChooseHomeTownActivity.show(this);
		}else if(v.getId() == R.id.activity_user_setting_liveplace){
			show(SettingAddressActivity.class);
		}else if(v.getId() == R.id.activity_user_setting_thinkofhometown){
			show(SettingHomeTagActivity.class);
		}else if(v.getId() == R.id.activity_user_setting_ivhead){
			if(ivHead.getDrawable() != null){
				show(PhotoActivity.class);
			}else {
				setHead();
			}
		}
	}
	private void setSex(){																	//编辑性别
		// The dialog starts from currentSex, so it opens on the stored choice.
		final ChooseSexDialog sexDialog = new ChooseSexDialog(this, currentSex);
		sexDialog.show();
		sexDialog.setConfirmOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int sex = sexDialog.getSex();
				sexDialog.dismiss();
				// Only a changed choice is uploaded. currentSex is updated only after the server
				// reports success, so a failed upload keeps the old value.
				if(sex != currentSex){
					progressDialogSex.show();
					user.querySetUserSex(UserSettingActivity.this, ""+sex, new Runnable() {
						@Override
						public void run() {
							progressDialogSex.dismiss();
							// Success is read from the DTO that user holds after the query, not
							// from a return value.
							boolean isResult = user.getReturnUserDTO().isResult();
							if(isResult){
								if(2 == sex){
									ivSex.setBackgroundResource(R.drawable.male);
								}else {
									ivSex.setBackgroundResource(R.drawable.female);
								}
								showToast(getString(R.string.upload_success));
								currentSex = sex;
								user.setUserPreferences(UserSettingActivity.this);
							}else {
								showToast(getString(R.string.upload_fail));
							}
						}
					});
				}
			}
		});
	}
	
	private void setHead(){														//修改头像
		final ChooseHeadDialog headDialog = new ChooseHeadDialog(this);
		headDialog.show();
		headDialog.setCameraOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				headDialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 0 marks the camera path in onActivityResult, which reads the
				// preview bitmap from the "data" extra.
				startActivityForResult(intent, 0);
			}
		});
		headDialog.setFileOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				headDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// Request code 1 marks the file path; the chosen document's Uri comes back in
				// data.
				startActivityForResult(Intent.createChooser(intent, getString(R.string.choosephoto)), 1); 
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;

			// Cancelled or failed results do nothing: bitmap stays null and no upload starts.
			if(Activity.RESULT_OK == resultCode){
				if(requestCode == 1){
					try {
						Uri uri = data.getData();											//取相册的图片
						ContentResolver cr = UserSettingActivity.this.getContentResolver();
						try (InputStream in = cr.openInputStream(uri)) {
							BitmapFactory.Options options=new BitmapFactory.Options();
							// Decodes at a quarter of the width and height, so 4000x3000 becomes
							// 1000x750, before cropping.
							options.inSampleSize = 4;  
							bitmap = BitmapFactory.decodeStream(in,null,options);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// extractThumbnail scales and centre-crops to 100x100, whatever the aspect
						// ratio of the decoded image.
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, BITMAP_SIZE, BITMAP_SIZE);
						
						bitmapToByte(bitmap);
					}catch (NullPointerException e) {
						e.printStackTrace();
						showToast(getString(R.string.getphotofailed));
						return;
					}catch (IndexOutOfBoundsException e) {
						showToast(getString(R.string.getphotofailed));
						e.printStackTrace();
						return;
					}catch (RejectedExecutionException e) {
						showToast(getString(R.string.getphotofailed));
						e.printStackTrace();
						return;
					}catch (JHIOException e) {
						showToast(getString(R.string.getphotofailed));
						e.printStackTrace();
						return;
					}catch (RuntimeException e) {
						e.printStackTrace();
						showToast(getString(R.string.getphotofailed));
						return;
					}
				}else if(requestCode == 0){
					try{
						// The camera app's small image comes from the "data" extra; a missing
						// extras bundle ends in the NullPointerException branch.
						bitmap = (Bitmap) data.getExtras().get("data");
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, BITMAP_SIZE, BITMAP_SIZE);

						bitmapToByte(bitmap);
					}catch (NullPointerException e) {
						e.printStackTrace();
						showToast(getString(R.string.getphotofailed));
						return;
					}catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						showToast(getString(R.string.getphotofailed));
						return;
					}catch (RejectedExecutionException e) {
						e.printStackTrace();
						showToast(getString(R.string.getphotofailed));
						return;
					}catch (JHIOException e) {
						e.printStackTrace();
						showToast(getString(R.string.getphotofailed));
						return;
					}catch (RuntimeException e) {
						e.printStackTrace();
						showToast(getString(R.string.getphotofailed));
						return;
					}
				}else if(requestCode == REQUEST_CODE_GO_TO_HOME_TOWN){
					setResult(RESULT_OK);
				}
				// Only the camera and file paths set a bitmap, so only they start an upload.
				if(bitmap != null)
					uploadHead(bitmap);
			}
	}
	
	/**
	 * Compresses to JPEG at BITMAP_QUALITY into an in-memory stream and returns its bytes.
	 */
	private byte[] bitmapToByte(Bitmap bitmap){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_QUALITY, baos);
		return baos.toByteArray();
	}
	
	private void uploadHead(final Bitmap bitmap){
		// The pool thread only waits THREAD_SLEEP_TIME; all dialog, conversion and query work is
		// posted to the UI thread.
		NewsApplication.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(THREAD_SLEEP_TIME);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A new dialog is made for each upload; a failure creating or showing
							// it is logged, and the upload still proceeds.
							progressDialogHead = new ProgressDialog(UserSettingActivity.this, getString(R.string.is_uploading_head), true);
							progressDialogHead.show();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Utils.bitmap2Bytes does the encoding here. The bytes are widened to
						// unsigned ints because PostUserPhotoDTO takes an int array; for example,
						// byte -128 becomes 128.
						byte[] b = Utils.bitmap2Bytes(bitmap);
						int[] arr = new int[b.length];
						for(int i=0;i<b.length;i++){
							arr[i] = b[i]&BYTE_TO_INT;
						}
						
						PostUserPhotoDTO postUserPhotoDTO = new PostUserPhotoDTO();
						postUserPhotoDTO.setUserPhoto(arr);
						
						user.queryPostUserPhoto(UserSettingActivity.this, postUserPhotoDTO , new Runnable() {
							@Override
							public void run() {
								try {
									progressDialogHead.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The head view changes and preferences are saved only when user
								// reports success; on failure the old image stays.
								boolean result = user.isResult();
								if(result){
									ivHead.setImageBitmap(bitmap);
									showToast(getString(R.string.upload_head_success));
									user.setUserPreferences(UserSettingActivity.this);
								}else {
									showToast(getString(R.string.upload_fail));
								}
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Starts the home-town chooser from the given activity with REQUEST_CODE_GO_TO_HOME_TOWN; the
	 * result goes to that activity's onActivityResult.
	 */
	public static void show(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, UserSettingChooseHomeTownActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE_GO_TO_HOME_TOWN);
	}
	
	@Override
	protected void onDestroy() {
		// On teardown, passes the current photo value to ImageLoader.delete when the DTO has one.
		if(returnUserDTO.getPhoto() != null){
			ImageLoader.delete(this, returnUserDTO.getPhoto());
		}
		super.onDestroy();
	}
}
