/*
 * A row in the About screen that checks for a newer app version when its onClickListener fires,
 * and offers to install it. The check runs as a BaseActivityTask on the host activity, calling
 * AboutService.getVersion and keeping the result in updateinfo. A usable download URL opens a
 * dialog, and confirming it downloads the APK through DownloadService while a progress dialog
 * shows. The downloaded file is installed only if it is non-empty, names this app's package and
 * carries exactly the installed app's signing certificates. updateinfo and progress are shared
 * between these steps, so the dialog and download code rely on a successful check having run
 * first.
 */
package com.jh.common.about.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.common.download.DownloadException;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class CheckUpdateView extends CommonView {
	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;
private Context context;
	public CheckUpdateView(Context context) {
		super(context);
		this.context=context;
		initView();
	}

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	public CheckUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView();
	}

	AlertDialog updateInfoDialog;
	private AboutService service;
	UpdateReponse updateinfo;
	ProgressDialog progress=null;
	@Override
	public void initView() {
		// context is reset from CommonView's getContexts(); the later dialogs, file paths and
		// install all use this value.
		context=getContexts();
		service=new AboutService();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.common_about_layout_child_items,this, true);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
	               RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		textview_about_name=(TextView)view.findViewById(R.id.textview_about_name);
		iamgeview_jiantou=(ImageView)view.findViewById(R.id.iamgeview_jiantou);
	}
	
	/**
	 * Shows the icon and title held by CommonView, skipping a zero icon id or a null title so the
	 * layout's own values stay.
	 */
	public void setResourcesContent(){
		if(this.getDrawIds()!=0)
		iamgeview_jiantou.setImageResource(this.getDrawIds());
		if(this.getTitles()!=null)
		textview_about_name.setText(this.getTitles());
	}
	
	public void setTextSize(float textsize){
		textview_about_name.setTextSize(textsize);
	}
	
	public void setTextColor(int selectColor){
		// selectColor is a color resource id, not a color value.
		textview_about_name.setTextColor(getResources().getColor(selectColor));
	}
	
	public OnClickListener onClickListener=new OnClickListener() {
		public void onClick(View v) {
			BaseActivity context;
			// The host activity comes from the view's context, or else from the view's tag. A null
			// tag leaves context null and the check is skipped, while a tag that is not a
			// BaseActivity throws ClassCastException.
			if (v.getContext() instanceof BaseActivity) {
				context = (BaseActivity) v.getContext();
			} else {
				context = (BaseActivity) v.getTag();
			}
			if (NetStatus.hasNet(v.getContext())) { // 首先检查网络是否连通
				BaseActivityTask checkUpdateTask = new BaseActivityTask(context,
						"正在获取最新版本信息...") {
					
					@Override
					public void doTask() throws JHException {
						UpdateReq updateReq = new UpdateReq();
						updateReq.setAppId(AppSystem.getInstance().getAppId());
						updateReq.setSign("" + 1);
						PackageManager pManager = CheckUpdateView.this.getContexts().getPackageManager();
						PackageInfo pInfo;
						try {
							pInfo = pManager.getPackageInfo(CheckUpdateView.this.getContexts()
									.getPackageName(), 0);
							// The version sent is the numeric versionCode as text, not
							// versionName. If the package lookup fails, the request goes out
							// without a version.
							updateReq.setVersion("" + pInfo.versionCode);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						updateinfo = service.getVersion(updateReq);
					}
					
					public void fail(String str) {
						// Whatever the cause, the user sees the same fixed message.
						super.fail("获取版本信息失败,请稍后再试");
					}
					
					@Override
					public void success() {
						super.success();
						// No reply, no URL, or the text "null" (the form a JSON null reads back
						// as) all mean there is nothing newer.
						if (updateinfo == null
								|| updateinfo.getUrl() == null
								|| updateinfo.getUrl().equals("null")) {
							BaseToast.getInstance(
									AppSystem.getInstance().getContext(),
									"当前已是最新版本").show();
							return;
						}
						showUpdateSelectView();
					}
				};
				if (context != null) {
					context.excuteTask(checkUpdateTask);
				}
	
			} else {
				BaseToast.getInstance(v.getContext(), "无网络").show();
			}
		}
	};
	
	
	public void showUpdateSelectView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.common_checkupdate_alert, null);
		TextView contcentText = (TextView) view.findViewById(R.id.check_update_content);
		Button checkupConfirm = (Button) view.findViewById(R.id.chenck_update_confirm);
		Button checkupCancel = (Button) view.findViewById(R.id.check_update_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		updateInfoDialog = builder.create();
		updateInfoDialog.setView(view, 0, 0, 0, 0);
		// apkSize is divided by 1024 twice and shown to two places, so 5242880 shows as 5.00MB.
		contcentText.setText("新版本功能简介：" + updateinfo.getDescription() + "\n版本号："
				+ updateinfo.getVersion() + "\n大小："
				+ String.format("%.2fMB", updateinfo.getApkSize() / 1024.0 / 1024.0));
		checkupConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				downloadApp();
				updateInfoDialog.dismiss();
			}

		});
		checkupCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				updateInfoDialog.dismiss();
			}
		});

		updateInfoDialog.show();
		
	}

	ProgressDialog dialog;

	private String localPath;

	private float appAllSize;
	
	private void downloadApp() {
		String dirPath = "";
		// The APK goes to jhDownLoad on external storage when it is mounted, and otherwise under
		// the app's private files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dirPath = Environment.getExternalStorageDirectory().getPath()+ File.separator + "jhDownLoad";
		} else {
			dirPath = context.getFilesDir().getAbsolutePath()+ File.separator + "jhDownLoad";
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String applabel = context.getPackageManager().getApplicationLabel(
				context.getApplicationInfo()).toString();
		// The name joins the app label with the MD5 of the download URL, so the same URL always
		// maps to the same file and a new version's URL maps to a new one.
		String donwLoadName = applabel + "_"+ Md5Util.getMD5Str(updateinfo.getUrl()) + ".apk";
		File file = new File(dir, donwLoadName);
		// An empty file is created if none exists; a failure here is only printed, and the
		// download still starts.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		localPath = file.getAbsolutePath();
		DownloadListener dLis = new DownloadListener() {

			@Override
			public void success(String srcUrl, String saveLocation) {
				progress.dismiss();
				Log.i("saveLocation", saveLocation + "");
				File file = new File(saveLocation);
				// A missing or zero-length file counts as a failed download.
				if (!file.exists()||file.length()<=0) {
					BaseToast.getInstance(context, "由于网络原因导致下载失败，请稍后再试").show();
					return;
				}
				// A file that fails the signature check is deleted and reported with the same
				// failure message as a network error.
				if (!matchesInstalledSignature(saveLocation)) {
					file.delete();
					BaseToast.getInstance(context, "由于网络原因导致下载失败，请稍后再试").show();
					return;
				}
				installApp(saveLocation);
			}

			@Override
			public void setDownloadedSize(float downloadedSize) {
				// Percent done: 3 MB of 12 MB gives 25. appAllSize starts at 0, so this relies on
				// setDownAllSize having reported the total first.
				progress.setProgress(Math.round(downloadedSize / appAllSize
						* 100));
			}

			@Override
			public void failed(String srcUrl, Exception e) {
				DownloadService.getInstance().stopDownload(updateinfo.getUrl());// 停止当前下载任务
				BaseToast.getInstance(context, "由于网络原因导致下载失败，请稍后再试")
						.show();
				if (progress != null)
					progress.dismiss();
			}

			@Override
			public void setDownAllSize(float downLoadAllSize) {
				appAllSize = downLoadAllSize;
			}

		};
		try {
			// The progress dialog must exist before the download starts, because the success and
			// progress callbacks use progress without a null check.
			createProgressDialog();
			DownloadService.getInstance().executeAdvanceDownloadTask(
					updateinfo.getUrl(), localPath, dLis);
		} catch (DownloadException e1) {
			e1.printStackTrace();
		}

	}

	private boolean matchesInstalledSignature(String apkPath) {
		PackageManager pm = context.getPackageManager();
		// The archive must parse, carry at least one signature and declare this app's own package
		// name, or it is rejected.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// Signatures are compared as sets, so order and duplicates don't matter, but every
			// certificate must match; a failed lookup also rejects the file.
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void installApp(String localPath) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(localPath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}


	
	private void createProgressDialog() {
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setIndeterminate(false);
		// Back can't close this dialog, so the Cancel button is its only way to stop the download.
		// The bar runs from 0 to 100 to match the percent from setDownloadedSize.
		progress.setCancelable(false);
		progress.setMessage("正在下载,请稍等...");
		progress.setMax(100);
		progress.setButton("取消", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which){
				 DownloadService.getInstance().stopDownload(updateinfo.getUrl());// 停止当前下载任务
                 progress.dismiss();
             }  
		});
		progress.show();

	}
	
	
}
