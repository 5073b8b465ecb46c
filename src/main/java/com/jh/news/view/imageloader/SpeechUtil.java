/*
 * Starts and stops text-to-speech reading for an activity and offers to download speech packages
 * that are missing. playVoice checks which packages are installed and then calls play, shows a
 * download dialog, or asks the activity for its not-supported dialog. play toggles between
 * speaking and stopping on each call and tracks elapsed reading time, so a resumed reading skips
 * what was already read. The single lazily created instance keeps that timing state until
 * dataToZero clears it.
 */
package com.jh.news.view.imageloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import com.jh.news.R;
import com.jh.news.activity.BaseActivity;
import com.jh.news.activity.NewsVoiceDialog;
import com.jh.news.activity.VoiceDownload;

import java.util.HashMap;

public class SpeechUtil {

	private boolean isReading = false;
	private static HashMap<String, String> ttsParams; 
	private static SpeechUtil speech;
	private NewsVoiceDialog voiceDialog;
	public static final String VOICE_PACKAGE_SANXING = "com.samsung.SMT";
	public static final String VOICE_PACKAGE_1 = "com.iflytek.tts";
	public static final String VOICE_PACKAGE_2 = "com.iflytek.ttsres.xiaoyan";

	public static final String VOICE_URL_1 = "http://update.example/Android/componentvoice/xfyy1.apk";
	public static final String VOICE_URL_2 = "http://update.example/Android/componentvoice/xfyy2.apk";
	/**
	 * time1, time2 and temp hold timestamps of successive play calls; total sums reading
	 * milliseconds, and num counts calls since the last reset.
	 */
	private long time1 = 0,time2 = 0,temp = 0;
	private int num = 0;
	private long total = 0;
	private boolean flag =false;
	
	private SpeechUtil(){};
	
	public static SpeechUtil getInstance(){
		if(speech == null){
			speech = new SpeechUtil();
		}
		return speech;
	}
	
	public static HashMap<String, String> getTtsParams(){
		if(null == ttsParams){
			ttsParams = new HashMap<String, String>();
			// Every utterance spoken with these params carries utterance id "1".
			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
		}
		return ttsParams;
	}
	
	public void setTtsParams(HashMap<String, String> ttsParams) {
		SpeechUtil.ttsParams = ttsParams;
	}
	
	public void setIsReading(boolean isReading) {
		this.isReading = isReading;
	}
	
	public boolean isReading() {
		return isReading;
	}
	
	public void playVoice(final BaseActivity context,
			String content, boolean deviceVoiceEnable, boolean voiceEnable,
			View voiceButton, TextToSpeech textSpeech){
		// VOICE_PACKAGE_SANXING plus both enable flags plays at once. Otherwise both
		// VOICE_PACKAGE_1 and VOICE_PACKAGE_2 are required, and each missing combination gets a
		// dialog offering only the missing download URLs.
		if (SpeechUtil.checkApkExist(context,
				SpeechUtil.VOICE_PACKAGE_SANXING) && deviceVoiceEnable
				&& voiceEnable) {
			play(content,voiceButton,textSpeech);
		} else if (!SpeechUtil.checkApkExist(context, VOICE_PACKAGE_1)
				&& !SpeechUtil.checkApkExist(context, VOICE_PACKAGE_2)) {
			// The click listeners read the voiceDialog field, so they dismiss whichever dialog
			// this instance created most recently.
			voiceDialog = new NewsVoiceDialog(context,true);
			voiceDialog.setLeftMsg(context.getString(R.string.sure_to_download));
			voiceDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					voiceDialog.dismiss();
					// Downloads are offered only while external storage is mounted; otherwise a
					// no_sdcard toast is shown.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						VoiceDownload.getInstance(context).showDownLoadSearch(VOICE_URL_1, VOICE_URL_2);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.no_sdcard),
										Toast.LENGTH_SHORT).show();
					}
				}
			});
			voiceDialog.setRightButtonOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					voiceDialog.dismiss();
				}
			});
			voiceDialog.show();
		}else if(!SpeechUtil.checkApkExist(context, VOICE_PACKAGE_1)){
			voiceDialog = new NewsVoiceDialog(context,true);
			voiceDialog.setLeftMsg(context.getString(R.string.sure_to_download));
			voiceDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					voiceDialog.dismiss();
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						VoiceDownload.getInstance(context).showDownLoadSearch(VOICE_URL_1, null);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.no_sdcard),
										Toast.LENGTH_SHORT).show();
					}
				}
			});
			voiceDialog.setRightButtonOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					voiceDialog.dismiss();
				}
			});
			voiceDialog.show();
		}else if(!SpeechUtil.checkApkExist(context, VOICE_PACKAGE_2)){
			voiceDialog = new NewsVoiceDialog(context,true);
			voiceDialog.setLeftMsg(context.getString(R.string.sure_to_download));
			voiceDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					voiceDialog.dismiss();
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						VoiceDownload.getInstance(context).showDownLoadSearch(null,VOICE_URL_2);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.no_sdcard),
										Toast.LENGTH_SHORT).show();
					}
				}
			});
			voiceDialog.setRightButtonOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					voiceDialog.dismiss();
				}
			});
			voiceDialog.show();
		} else if (deviceVoiceEnable && voiceEnable) {
			play(content,voiceButton,textSpeech);
		} else {
			setNotSupportTTSDialog(context);
		}
		return;
	}

	private void play(String content, View voiceButton,
			TextToSpeech textSpeech) {
		num++;
		// When calls alternate start and stop, odd calls mark a start and even calls a stop, so
		// each even call adds the last reading interval to total. Starting at 0 ms and stopping at
		// 5,000 ms gives total 5,000.
		if(num==1){
			time1=System.currentTimeMillis();
			temp=time1;
		}else if(num==2){
			time2=System.currentTimeMillis();
			temp=time2;
		}else{
			time2=System.currentTimeMillis();
			time1=temp;
			temp=time2;
		}
		long timeSpace=time2-time1;
		if(num!=0&&num%2==0){
			total+=timeSpace;
		}
		int length = content.length();
		// One character is skipped per 250 ms read, so total 5,000 drops the first 20 characters
		// on the next start; the guard leaves content whole once the skip reaches its length.
		int newLength=(int)(total/250);
		if (newLength < length && length > 0 && newLength >= 0) {
			content = content.substring(newLength);
		}
		// While reading, the call stops speech and sets flag; otherwise it speaks with
		// QUEUE_FLUSH, replacing anything queued, and clears flag.
		if (isReading) {
			setFlag(true);
			textSpeech.stop();
			voiceButton.setBackgroundResource(R.drawable.read_button);
			isReading = false;
		} else {
			setFlag(false);
			textSpeech.speak(content, TextToSpeech.QUEUE_FLUSH,
					getTtsParams());
			voiceButton
					.setBackgroundResource(R.drawable.read_button_ing);
			voiceButton.setSelected(true);
			isReading = true;
		}
	}

	private void setNotSupportTTSDialog(BaseActivity context) {
		context.showNotSupportTTSDialog();
	}

	/**
	 * Clearing the counters makes the next play start from the first character.
	 */
	public void dataToZero(){
		time1=0;
		time2=0;
		temp = 0;
		num = 0;
		total = 0;
	}
	/**
	 * 检查apk是否存在
	 * 
	 * @param contexts
	 * @param packageName
	 * @return
	 */
	public static boolean checkApkExist(Context contexts, String packageName) {
		boolean flag = false;
		// A null or empty name returns false without querying the package manager.
		if (null == packageName || "".equals(packageName)) {//$NON-NLS-1$
		} else {
			try {
				// GET_UNINSTALLED_PACKAGES also matches apps uninstalled with their data kept; a
				// name that is not found leaves flag false.
				ApplicationInfo info = contexts.getPackageManager()
						.getApplicationInfo(packageName,
								PackageManager.GET_UNINSTALLED_PACKAGES);
				if (null != info) {
					flag = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return flag;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
