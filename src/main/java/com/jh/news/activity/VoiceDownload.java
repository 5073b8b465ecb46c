/*
 * Downloads one or two speech-support files under a cancellable horizontal progress dialog, then
 * hands each saved file to the package installer. showDownLoadSearch picks a local path for each
 * non-empty URL and starts DownloadService tasks. DownloadListener callbacks update the bar, toast
 * the outcome and install. Cancelling the dialog stops both downloads. The context, the dialog and
 * the two local paths are instance state shared between the call and its callbacks.
 */
package com.jh.news.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jh.app.util.BaseToast;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.news.R;
import com.jh.news.view.imageloader.SpeechUtil;

import java.io.File;
import java.io.IOException;

public class VoiceDownload {
	/**
	 * Progress bar maximum; downloaded bytes are scaled into this range.
	 */
	private final static int MAX =  100 ;
	private BaseActivity context;
	private String localPath1 ;
	private String localPath2 ;
	private android.app.ProgressDialog progress;
	private VoiceDownload(BaseActivity context) {
		this.context = context;
	}
	
	private static VoiceDownload instance;
	public static VoiceDownload getInstance( BaseActivity context ){
		if(instance != null){
			return instance;
		}else{
			synchronized (VoiceDownload.class) {
				return new VoiceDownload( context );
			}
		}
	}
	
	private static final String DOWNLOAD_FILE = "JHDownLoad" ;
	/**
	 * 下载文件的本地路径
	 */
	private String getDownloadFileLocalAddress(String url) {
		// 文件存放目录
		String extendPath = "";
		// Uses external storage when it is mounted, otherwise the app's private files directory,
		// with the DOWNLOAD_FILE subfolder created if missing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			extendPath = Environment.getExternalStorageDirectory().getPath() + File.separator + DOWNLOAD_FILE;
		} else {
			extendPath = context.getFilesDir().getAbsolutePath() + File.separator + DOWNLOAD_FILE;
		}
		File file = new File(extendPath);
		if( !file.exists()){
			file.mkdirs();
		}
		
		//文件名
		String fileName = "";
		// The file name depends on which of the two SpeechUtil URLs matched, compared ignoring
		// case.
		if (url.equalsIgnoreCase(SpeechUtil.VOICE_URL_1)) {
			fileName = "讯飞语音TTS_1.0.apk";
		} else if (url.equalsIgnoreCase(SpeechUtil.VOICE_URL_2)) {
			fileName = "iFly_TTS_Resource-v1.0";
		}
		
		File record = new File(extendPath, fileName);
		// An empty file is created ahead of the download; if that fails the method returns null,
		// and that null becomes the stored local path.
		if (!record.exists()) {
			try {
				record.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return record.getAbsolutePath();
	}
	
	public void installApp(String localPath) {
		// Opens the file with the package-archive MIME type so the system installer takes it;
		// nothing happens without a context.
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
	    if( context != null ){
	    	context.startActivity(intent); 
	    }
	}

	public void  showDownLoadSearch(final String url1 , final String url2) {
	    progress=new android.app.ProgressDialog(context);
		progress.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		progress.setIndeterminate(false);
		progress.setMax(MAX);
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		// Cancelling, by back key since touches outside are disabled, stops whichever of the two
		// URLs were given.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				DownloadService downLoadService = DownloadService.getInstance();
				if( !TextUtils.isEmpty(url1)){
					downLoadService.stopDownload( url1 );
				}
				if( !TextUtils.isEmpty(url2)){
					downLoadService.stopDownload( url2 );
				}
			}
		}); //取消时停止下载
		progress.show();
		
		DownloadService downLoadService = DownloadService.getInstance();
		if( !TextUtils.isEmpty(url1)){
			localPath1 = getDownloadFileLocalAddress(url1);
			
		}
		if( !TextUtils.isEmpty(url2)){
			localPath2 = getDownloadFileLocalAddress(url2);
		}
		if( !TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2)){
			// One after the other, under one listener: both are installed once both are in.
			downLoadService.executeDownloadTask( url1,localPath1,new DownloadListener() {
				private float mDownloadAllSize ;
				@Override
				public void success(String srcUrl, String saveLocation) {
					// The same listener serves both tasks: a success for url1 starts url2, and
					// only a success for url2 reaches the toast, the dismiss and both installs. A
					// failure of either ends the chain with the fail toast.
					if (srcUrl.equals(url1)) {
						DownloadService.getInstance().executeDownloadTask( url2,localPath2,this);
						return;
					}
					BaseToast.getInstance(context, context.getString(R.string.download_success)).show();
					progress.dismiss();
					installApp(localPath1);
					installApp(localPath2);
				}
				@Override public void setDownloadedSize(float downloadedSize) {
					// Progress is the downloaded share of the total scaled to MAX, e.g. 512 of
					// 2048 gives round(100 * 512 / 2048) = 25. It relies on setDownAllSize having
					// stored the total first.
					int result = Math.round(MAX * downloadedSize/mDownloadAllSize);
					progress.setProgress(result );
				}
				@Override public void failed(String srcUrl, Exception e) {
					BaseToast.getInstance(context, context.getString(R.string.download_fail)).show();
					progress.dismiss();
				}
				@Override
				public void setDownAllSize( float downLoadAllSize) {
					mDownloadAllSize = downLoadAllSize;
				}
			});
		}else if( !TextUtils.isEmpty(url1) && TextUtils.isEmpty(url2) ){
			// With only url1 given, that single file is installed straight after success.
			downLoadService.executeDownloadTask( url1,localPath1,new DownloadListener() {
				private float mDownloadAllSize ;
				@Override
				public void success(String srcUrl, String saveLocation) {
					BaseToast.getInstance(context, context.getString(R.string.download_success)).show();
					progress.dismiss();
					installApp(localPath1);
				}
				@Override public void setDownloadedSize(float downloadedSize) {
					int result = Math.round( MAX * downloadedSize/mDownloadAllSize );
					progress.setProgress(result);
				}
				@Override public void failed(String srcUrl, Exception e) {
					BaseToast.getInstance(context, context.getString(R.string.download_fail)).show();
					progress.dismiss();
				}
				@Override
				public void setDownAllSize( float downLoadAllSize) {
					mDownloadAllSize = downLoadAllSize;
				}
			});
		}else if( TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2) ){
			// Same as above for url2 alone. When both URLs are empty no task starts, but the
			// dialog has already been shown.
			downLoadService.executeDownloadTask( url2,localPath2,new DownloadListener() {
				private float mDownloadAllSize ;
				@Override
				public void success(String srcUrl, String saveLocation) {
					BaseToast.getInstance(context, context.getString(R.string.download_success)).show();
					progress.dismiss();
					installApp(localPath2);
				}
				@Override public void setDownloadedSize(float downloadedSize) {
					int result = Math.round(MAX * downloadedSize/mDownloadAllSize);
					progress.setProgress(result);
				}
				@Override public void failed(String srcUrl, Exception e) {
					BaseToast.getInstance(context, context.getString(R.string.download_fail)).show();
					progress.dismiss();
				}
				@Override
				public void setDownAllSize( float downLoadAllSize) {
					mDownloadAllSize = downLoadAllSize;
				}
			});
		}
	}
}
