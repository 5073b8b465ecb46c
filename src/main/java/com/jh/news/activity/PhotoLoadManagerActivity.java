/*
 * Lets the user pick one of three image-loading modes for reading news: always load, never load,
 * or load only on Wi-Fi. Each mode has a checkbox inside a clickable row, and tapping a row
 * toggles its box. Each box's listener saves its own setting through UserSettingHelper and
 * unchecks the other two, whose listeners then write 0 for theirs. The saved settings are read
 * back when the screen opens. On close, a fallback restores always-load if neither of the other
 * modes is chosen.
 */
package com.jh.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.adapter.UserSettingHelper;

public class PhotoLoadManagerActivity extends BaseActivity implements View.OnClickListener{

	private CheckBox alwaysLoadCheckBox,NOPicCheckBox,onlyWifiCheckBox;
	
	private RelativeLayout alwaysLoadRl,NOPicRl,onlyWifiRl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoloadsetting);
		initView();
	}

	private void initView() {
		TextView textView_title = (TextView) findViewById(R.id.include_nav_textview_title);
		textView_title.setText("图片加载模式");
		Button button_return = (Button) findViewById(R.id.include_nav_button_return);
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		alwaysLoadCheckBox = (CheckBox) findViewById(R.id.alwaysimage);
		alwaysLoadRl = (RelativeLayout) findViewById(R.id.alwaysimage_rl);
		alwaysLoadRl.setOnClickListener(this);
		NOPicCheckBox = (CheckBox) findViewById(R.id.alwaysnoimage);
		NOPicRl = (RelativeLayout) findViewById(R.id.alwaysnoimage_rl);
		NOPicRl.setOnClickListener(this);
		onlyWifiCheckBox = (CheckBox) findViewById(R.id.onlywifiimage);
		onlyWifiRl = (RelativeLayout) findViewById(R.id.onlywifiimage_rl);
		onlyWifiRl.setOnClickListener(this);
		
		// Listeners are attached before the saved state is restored below, so restoring a checked
		// box also runs its listener, rewriting the same value and disabling its row.
		alwaysLoadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The checked mode's row is made unclickable so a tap on that row cannot
					// uncheck the chosen mode; picking another mode clears it instead.
					alwaysLoadRl.setClickable(false);
					NOPicRl.setClickable(true);
					onlyWifiRl.setClickable(true);
					// Always-load is stored as 1, ignore-images as 3 and Wi-Fi-only as 2; an
					// unchecked mode stores 0.
					UserSettingHelper.setLoadPicWhenReadNews_always(PhotoLoadManagerActivity.this, 1);
					if(NOPicCheckBox.isChecked()){
						// Unchecking the others fires their listeners, which store 0 for them;
						// CompoundButton calls the listener only when the state actually changes,
						// so boxes already clear write nothing.
						NOPicCheckBox.setChecked(false);
					}
					if(onlyWifiCheckBox.isChecked()){
						onlyWifiCheckBox.setChecked(false);
					}
				}else{
					UserSettingHelper.setLoadPicWhenReadNews_always(PhotoLoadManagerActivity.this, 0);
				}
			}
		});
		
		NOPicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alwaysLoadRl.setClickable(true);
					NOPicRl.setClickable(false);
					onlyWifiRl.setClickable(true);
					UserSettingHelper.setLoadPicWhenReadNews_NoAlways(PhotoLoadManagerActivity.this, 3);
					if(alwaysLoadCheckBox.isChecked()){
						alwaysLoadCheckBox.setChecked(false);
					}
					if(onlyWifiCheckBox.isChecked()){
						onlyWifiCheckBox.setChecked(false);
					}
				}else{
					UserSettingHelper.setLoadPicWhenReadNews_NoAlways(PhotoLoadManagerActivity.this, 0);
				}
			}
		});
		
		onlyWifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					alwaysLoadRl.setClickable(true);
					NOPicRl.setClickable(true);
					onlyWifiRl.setClickable(false);
					UserSettingHelper.setLoadPicWhenReadNews_onlyWifi(PhotoLoadManagerActivity.this, 2);
					if(alwaysLoadCheckBox.isChecked()){
						alwaysLoadCheckBox.setChecked(false);
					}
					if(NOPicCheckBox.isChecked()){
						NOPicCheckBox.setChecked(false);
					}
				}else{
					UserSettingHelper.setLoadPicWhenReadNews_onlyWifi(PhotoLoadManagerActivity.this, 0);
				}
			}
		});
		
		// Each mode is read from its own stored value; for example always = 0, noAlways = 3,
		// onlywifi = 0 checks only the ignore-images box.
		if(UserSettingHelper.getLoadImageType_always(this) == 1){//总是加载图片
			alwaysLoadCheckBox.setChecked(true);
		}
		else{
			alwaysLoadCheckBox.setChecked(false);
		}
		if(UserSettingHelper.getLoadImageType_noAlways(this) == 3){//忽略图片
			NOPicCheckBox.setChecked(true);
		}
		else{
			NOPicCheckBox.setChecked(false);
		}
		if(UserSettingHelper.getLoadImageType_onlywifi(this) == 2){//只在wifi加载图片
			onlyWifiCheckBox.setChecked(true);
		}
		else{
			onlyWifiCheckBox.setChecked(false);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each branch toggles the box of the tapped row; the row ids are the ones registered with
		// this listener in initView.
		if(v.getId() == R.id.alwaysimage || v.getId() == R.id.alwaysimage_rl){
			alwaysLoadCheckBox.setChecked(!alwaysLoadCheckBox.isChecked());
		}
		if(v.getId() == R.id.alwaysnoimage || v.getId() == R.id.alwaysnoimage_rl){
			NOPicCheckBox.setChecked(!NOPicCheckBox.isChecked());
		}
		if(v.getId() == R.id.onlywifiimage || v.getId() == R.id.onlywifiimage_rl){
			onlyWifiCheckBox.setChecked(onlyWifiCheckBox.isChecked() ? false : true);
		}
	}

	@Override
	protected void onDestroy() {
		// 未选择任何模式时恢复为总是加载图片
		if(!NOPicCheckBox.isChecked() && !onlyWifiCheckBox.isChecked()
				|| !NOPicCheckBox.isChecked() && !onlyWifiCheckBox.isChecked() && !alwaysLoadCheckBox.isChecked()){
			UserSettingHelper.setLoadPicWhenReadNews_always(this, 1);
			UserSettingHelper.setLoadPicWhenReadNews_NoAlways(this, 0);
			UserSettingHelper.setLoadPicWhenReadNews_onlyWifi(this, 0);
		}
		super.onDestroy();
	}
	
}
