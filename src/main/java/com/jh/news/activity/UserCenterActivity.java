/*
 * Shows the logged-in user's profile summary with a completion percentage, and routes to comments,
 * favourites, profile editing or account handling. onCreate binds views and click handlers. Each
 * onStart re-reads the user from NewsApplication: if nobody is logged in, the screen finishes with
 * RESULT_OK. Otherwise getData copies ReturnUserDTO fields into instance strings on a
 * ProvinceDBHelper pool thread, and setData then paints them on the UI thread.
 * NewsApplication.existDefaultNewsId() decides both the right-hand button's look and what it does.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.model.ReturnUserDTO;
import com.jh.news.model.User;
import com.jh.news.view.imageloader.ImageLoader;

public class UserCenterActivity extends BaseActivity implements OnClickListener{
	/**
	 * Request code checked in onActivityResult; a RESULT_OK answer under it is passed on as this
	 * screen's own result.
	 */
	public static final int REQUEST_CODE_GO_TO_USER_EDIT = 3000;

	private ImageView ivHead;
	private TextView tvName;
	private ImageView ivSex;
	private TextView tvSign;
	private TextView tvHometown;
	private TextView tvLiveplace;
	private TextView tvThinkofhometown;
	
	private RelativeLayout rlComment;
	private RelativeLayout rlCollection;
	
	private Button btEdit;
	private Button btBack;
	private Button rihgtBt;
	
	private NewsDialog dialog;
	
	private TextView tvPercent;
	private TextView notFull;
	
	private LinearLayout specialZone;

	private ReturnUserDTO returnUserDTO;
	
	private NewsApplication app;
	
	/**
	 * Profile values written by getData on a worker thread and read by setData on the UI thread;
	 * onStart always runs getData before setData.
	 */
	private String photo;
	private String name;
	private String sex;
	private String personalized;
	private String homeTown;
	private String liveCity;
	private String missHome;
	/**
	 * Number of profile fields counted by setData; reaching it means every field is filled.
	 */
	public static final int PERCENT_NUM = 7;
	public static final int PERCENT_BAI = 100;
	
	private User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_center);
		findView();
		setOnClick();
		app = NewsApplication.getInstance();
		checkNewWork(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return under this request code is forwarded; other codes or a cancel
		// leave this screen's result untouched.
		if(requestCode == REQUEST_CODE_GO_TO_USER_EDIT && resultCode == RESULT_OK){
			setResult(RESULT_OK);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every onStart, so coming back from editing refreshes the shown values.
		user = NewsApplication.getNewsUser();
		if(User.isLogined()){
			returnUserDTO = user.getReturnUserDTO();
			// getData runs on the pool thread and setData is posted back with runOnUiThread, since
			// views may only be touched on the UI thread.
			ProvinceDBHelper.getInstance().getmThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					getData();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setData();
						}
					});
				}
			});
		}else {
			// With no logged-in user there is nothing to show, so the caller gets RESULT_OK and
			// this screen closes.
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void setData(){
		// Gains one for each of the seven fields found filled below, which drives the completion
		// percentage.
		int num = 0;
		
		// The literal text "null" counts as no photo, like an empty value; both show the default
		// head and add nothing.
		if(!TextUtils.isEmpty(photo) && !"null".equals(photo)){				//如果有头像,读取头像
			num++;
			ImageLoader.load(this, ivHead, photo, R.drawable.default_head);
		}else {
			ivHead.setImageResource(R.drawable.default_head);
		}
		
		// The name counts only while logged in; otherwise the placeholder name is shown.
		if(User.isLogined()){
			if(!TextUtils.isEmpty(name)){											//如果有名字,读取名字
				tvName.setText(name);
				num++;
			}else {
				tvName.setText(getString(R.string.none_name_person));
			}
		}else {
			tvName.setText(getString(R.string.none_name_person));
		}
		
		// An empty sex or "0" counts as unset and shows the female icon; code 2 shows male and any
		// other number female. A non-numeric value makes parseInt throw.
		if(!TextUtils.isEmpty(sex) && !"0".equals(sex)){				//如果有性别,读取性别
			num++;
			int s = Integer.parseInt(sex);
			if(2 == s){
				ivSex.setBackgroundResource(R.drawable.male);
			}else {
				ivSex.setBackgroundResource(R.drawable.female);
			}
		}else {
			ivSex.setBackgroundResource(R.drawable.female);
		}
		
		// Each of the remaining four fields adds one when non-empty and is blanked otherwise, so
		// text from an earlier onStart is cleared.
		if(!TextUtils.isEmpty(personalized)){
			num++;
			tvSign.setText(personalized);
		}else {
			tvSign.setText("");
		}
		
		if(!TextUtils.isEmpty(homeTown)){			//如果有家乡,读取家乡
			num++;
			tvHometown.setText(homeTown);
		}else {
			tvHometown.setText("");
		}
		
		if(!TextUtils.isEmpty(liveCity)){			//如果有现居住地
			num++;
			tvLiveplace.setText(liveCity);
		}else {
			tvLiveplace.setText("");
		}
		
		if(!TextUtils.isEmpty(missHome)){
			num++;
			tvThinkofhometown.setText(missHome);
		}else {
			tvThinkofhometown.setText("");
		}
		
		// Integer division: 3 filled fields give 300/7 = 42, and all 7 give 100.
		tvPercent.setText(num*PERCENT_BAI/PERCENT_NUM+"");		//修改完成百分比
		
		// Only this branch changes the hint's visibility, hiding it when all seven fields are
		// filled.
		if(num == PERCENT_NUM){
			notFull.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the worker thread against the ReturnUserDTO captured in onStart; the home town is
	 * resolved through getHometownString with the application context.
	 */
	private void getData(){
		photo = returnUserDTO.getPhoto();
		name = returnUserDTO.getUserName();
		sex = returnUserDTO.getSex();
		personalized = returnUserDTO.getPersonalized();
		
		homeTown = returnUserDTO.getHometownString(getApplicationContext());
		liveCity = returnUserDTO.getLiveCity();
		missHome = returnUserDTO.getMissHome();
	}

	private void setOnClick(){
		rlComment.setOnClickListener(this);
		rlCollection.setOnClickListener(this);
		btEdit.setOnClickListener(this);
		rihgtBt.setOnClickListener(this);
		btBack.setOnClickListener(this);
	}
	
	private void findView(){
		rlComment = (RelativeLayout)findViewById(R.id.rl_comment);
		rlCollection = (RelativeLayout)findViewById(R.id.rl_collection);
		
		btEdit = (Button)findViewById(R.id.activity_user_center_edit);
		btBack = (Button)findViewById(R.id.include_nav_usercenter_return);
		rihgtBt = (Button)findViewById(R.id.include_nav_usercenter_exit);
		
		ivHead = (ImageView)findViewById(R.id.activity_user_center_head);
		tvName = (TextView)findViewById(R.id.activity_user_center_name);
		ivSex = (ImageView)findViewById(R.id.activity_user_center_sex);
		tvSign = (TextView)findViewById(R.id.activity_user_center_sign);
		tvHometown = (TextView)findViewById(R.id.activity_user_center_hometown);
		tvLiveplace = (TextView)findViewById(R.id.activity_user_center_liveplace);
		tvThinkofhometown = (TextView)findViewById(R.id.activity_user_center_thinkofhometown);
		tvPercent = (TextView)findViewById(R.id.activity_user_center_percent);
		notFull = (TextView)findViewById(R.id.activity_user_center_notfull);
		
		specialZone = (LinearLayout)findViewById(R.id.specialzone);
				
		// With a default news id, the special zone is hidden and the right button shows the edit
		// drawable; onClick then makes that button edit the profile, and exit otherwise.
		if(NewsApplication.existDefaultNewsId()){
			specialZone.setVisibility(View.GONE);
			rihgtBt.setBackgroundResource(R.drawable.edit_selector);
		}else {
			rihgtBt.setBackgroundResource(R.drawable.logout_selector);
			specialZone.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.include_nav_usercenter_return){			//返回
			finish();
		}else if(v.getId() == R.id.rl_comment){									//我的评论
			// checkNewWork gates each navigation; nothing opens when it returns false.
			if(checkNewWork(true))
				show(MyCommentActivity.class);
		}else if(v.getId() == R.id.rl_collection){								//我的收藏
			if(checkNewWork(true))
				show(MyFavouriteActivity.class);
		}else if(v.getId() == R.id.activity_user_center_edit){					//编辑我的资料
			goToEditMyself();
		}else if(v.getId() == R.id.include_nav_usercenter_exit){
			if(NewsApplication.existDefaultNewsId()){
				goToEditMyself();
			}else {
				//退出
				exit();
			}
		}
	}
	
	private void goToEditMyself(){
		if(checkNewWork(true)){										//编辑我的资料
			// RESULT_OK is set before the settings screen opens, so this screen's caller sees it
			// even if editing is abandoned.
			setResult(RESULT_OK);
			show(UserSettingActivity.class);
		}
	}
	
	private void exit(){
		User.accountManage(this);
	}
		
	/**
	 * Opens this screen for a result under DefaultPaperActivity.REQUEST_CODE_GO_TO_USER_CENTER, so
	 * the RESULT_OK values set here reach the given activity's onActivityResult.
	 */
	public static void show(Activity activity){
		Intent logintent = new Intent(activity, UserCenterActivity.class); 		//跳转页面
		activity.startActivityForResult(logintent, DefaultPaperActivity.REQUEST_CODE_GO_TO_USER_CENTER);
	}
	
}
