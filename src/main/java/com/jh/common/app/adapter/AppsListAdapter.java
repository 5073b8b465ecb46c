/*
 * Renders a list of AppsBean rows, each with an icon, a name, a size and one action button whose
 * label and click behaviour follow the bean's DownLoadStatus. Clicks can start, cancel or retry a
 * download through DownloadService, open an installed app, or hand the saved APK to the system
 * installer. DownloadListenerItem reports progress from the download side to mHandler, which finds
 * the row by its position tag and redraws it. SystemApplicationStatus moves beans to OPEN, INSTALL
 * or DOWNLOAD when packages are added or removed. Every background path looks rows up through
 * appCenterListView, so setListView must be called before downloads or broadcasts arrive.
 */
package com.jh.common.app.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.AppsBean;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.test.R;
import com.jh.common.utils.CommonImageFactory;
import com.jh.common.utils.SettingConfigDao;
import com.jh.net.NetStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用列表适配器
 */
public class AppsListAdapter extends BaseAdapter {

	/**
	 * Static, so the constructor's list replaces it for every instance; beans are mutated in place
	 * as their status changes.
	 */
	private static ArrayList<AppsBean> appList = new ArrayList<AppsBean>();
	private Context mContext;
	private SettingConfigDao configDao;
	/**
	 * Set by setListView; mHandler, DownloadListenerItem and the receiver call findViewWithTag on
	 * it directly.
	 */
	private ListView appCenterListView = null;

	public AppsListAdapter(Context con, ArrayList<AppsBean> list) {
		AppsListAdapter.appList = list;
		mContext = con;
		configDao = new SettingConfigDao(mContext);
	}

	public void setListView(ListView mListView) {
		appCenterListView = mListView;
	}

	/**
	 * Each call returns a new receiver bound to this adapter; it acts only on package added and
	 * removed actions.
	 */
	public SystemApplicationStatus getSystemApplicationStatusInstance() {
		return new SystemApplicationStatus();
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int index) {
		return appList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID.
		return position;
	}

	/**
	 * Rounded icons keyed by icon URL, filled by getIconToView's success callback, so later
	 * getView calls for that URL reuse the bitmap instead of starting another download.
	 */
	private Map<String, Bitmap> tempBiMap = new HashMap<String, Bitmap>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
		if (convertView == null) {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.common_app_applist_item, null);
		} else {
			itemView = convertView;
		}
		// The position tag is how mHandler, DownloadListenerItem and the receiver find the row
		// again; a recycled row takes its new position, so an update for an item scrolled away
		// finds no view and skips the redraw.
		itemView.setTag(position);
		final AppsBean appBeb = appList.get(position);
		ImageView appIcon = (ImageView) itemView.findViewById(R.id.common_app_app_icon);
		TextView appName = (TextView) itemView.findViewById(R.id.common_app_app_name);
		TextView appSize = (TextView) itemView.findViewById(R.id.common_app_app_size);
		TextView appDownloadCount = (TextView) itemView.findViewById(R.id.common_app_list_download_count);
		// The count stays hidden even though its text is set below.
		appDownloadCount.setVisibility(View.GONE);
		appIcon.setTag(appBeb.getmIconUrl()); // 图标下载完成时只写入仍显示该应用的行
		if (tempBiMap.containsKey(appBeb.getmIconUrl())) {
			appIcon.setImageBitmap(tempBiMap.get(appBeb.getmIconUrl()));
		} else {
			getIconToView(appIcon, appBeb.getmIconUrl());
		}
		appName.setText(appBeb.mAppName);
		// A size of "0" skips the setText; otherwise the string is parsed as a long and formatted
		// by CommonUtils.getFileSize.
		if (!appBeb.size.equals("0")) {
			appSize.setText(CommonUtils.getFileSize(Long.valueOf(appBeb.getSize())));
		}
		if(!TextUtils.isEmpty(appBeb.getmDownLoadCount())){
			appDownloadCount.setText(CommonUtils.getDownlaodSize(Long.valueOf(appBeb.getmDownLoadCount())));
		}
		refreshItemView(itemView, appBeb, position);
		return itemView;
	}

	private void refreshItemView(final View itemView, final AppsBean appBean, final int position) {
		Button appDownloadButton = (Button) itemView.findViewById(R.id.common_app_center_download);
		TextView download_progress_size = (TextView) itemView.findViewById(R.id.common_app_down_pb_tv);
		ProgressBar download_progress_bar = (ProgressBar) itemView.findViewById(R.id.common_app_down_pb);
		// The status is captured once, and the click listener branches on this snapshot, so every
		// status change must go through refreshItemView to install a listener that matches it.
		final AppsBean.DownLoadStatus downloadStatus = appBean.getStatus();
		// Only DOWNLOADING shows the bar and percent text; for example, a progress of 42 sets the
		// bar to 42 and the text to "42%".
		if (downloadStatus == AppsBean.DownLoadStatus.DOWNLOADING) {
			appDownloadButton.setText("取消");
			appDownloadButton.setBackgroundResource(R.drawable.common_app_center_download_onclick);
			download_progress_bar.setProgress(appBean.getDownloadProcessValue());
			download_progress_bar.setVisibility(View.VISIBLE);
			download_progress_size.setText(appBean.getDownloadProcessValue() + "%");
			download_progress_size.setVisibility(View.VISIBLE);
		} else {
			download_progress_bar.setVisibility(View.GONE);
			download_progress_size.setVisibility(View.GONE);
			if (downloadStatus == AppsBean.DownLoadStatus.DOWNLOAD) {
				appDownloadButton.setText("下载");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_download_normal);
			} else if (downloadStatus == AppsBean.DownLoadStatus.UPDATE) {
				appDownloadButton.setText("更新");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_update);
			} else if (downloadStatus == AppsBean.DownLoadStatus.OPEN) {
				appDownloadButton.setText("打开");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_update);
			} else if (downloadStatus == AppsBean.DownLoadStatus.INSTALL) {
				appDownloadButton.setText("安装");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_update);
			} else if (downloadStatus == AppsBean.DownLoadStatus.FAIL) {
				appDownloadButton.setText("重试");
				appDownloadButton.setBackgroundResource(R.drawable.common_app_center_download_onclick);
			}
		}
		appDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadStatus == AppsBean.DownLoadStatus.DOWNLOAD) {
					downloadAPK(itemView, appBean, position);
				} else if (downloadStatus == AppsBean.DownLoadStatus.DOWNLOADING) {
					cancelDownload(appBean, itemView, position);
				} else if (downloadStatus == AppsBean.DownLoadStatus.UPDATE) {
					downloadAPK(itemView, appBean, position);
				} else if (downloadStatus == AppsBean.DownLoadStatus.OPEN) {
					// An empty package name makes an OPEN click do nothing.
					if (!TextUtils.isEmpty(appBean.getPagName())) {
						try {
							CommonUtils.startApplication(mContext, appBean.getPagName());
						} catch (Exception e) {
							BaseToast.getInstance(mContext, "应用未找到").show();
							if (configDao.getAppInstallPath(appBean.getPagName()) != null) {
								appBean.setStatus(AppsBean.DownLoadStatus.INSTALL);
								refreshItemView(itemView, appBean, position);
							} else {
								appBean.setStatus(AppsBean.DownLoadStatus.DOWNLOAD);
								refreshItemView(itemView, appBean, position);
							}
						}
					}
				} else if (downloadStatus == AppsBean.DownLoadStatus.INSTALL) {
					installAPK(itemView, appBean, position);
				} else if (downloadStatus == AppsBean.DownLoadStatus.FAIL) {
					downloadAPK(itemView, appBean, position);
				}
			}
		});
	}

	/**
	 * 取消下载
	 * 
	 * @param appBean
	 * @param item
	 * @param position
	 */
	private void cancelDownload(AppsBean appBean, View item, int position) {
		// Clearing refreshProgress makes the listener ignore any late progress, success or failure
		// callbacks for this task, and the status goes back to whatever getBeforeStatus holds.
		DownloadService.getInstance().stopDownload(appBean.downUrl);
		appBean.setDownloadProcessValue(0);
		appBean.setRefreshProgress(false);
		appBean.setStatus(appBean.getBeforeStatus());
		if (item != null) {
			refreshItemView(item, appBean, position);
		}
	}

	/**
	 * 下载应用
	 * 
	 * @param item
	 * @param appBean
	 * @param appIndex
	 */
	private void downloadAPK(final View item, final AppsBean appBean, final int appIndex) {

		if (NetStatus.hasNet(mContext)) {
			// When the queue is full, only a toast is shown and the bean is left unchanged.
			if(DownloadService.getInstance().isTaskFull()){
				BaseToast.getInstance(AppSystem.getInstance().getContext(), "系统最多支持5个下载任务，请稍后再试...").show();
			}else{
				// The bean is reset before the task starts so the row shows 0% at once and the
				// listener's isRefreshProgress checks pass for this download.
				appBean.setDownloadProcessValue(0);
				appBean.setRefreshProgress(true);
				appBean.setStatus(AppsBean.DownLoadStatus.DOWNLOADING);
				if (item != null) {
					refreshItemView(item, appBean, appIndex);
				}
				// The listener keeps the position and bean rather than the view, because the row
				// may be recycled before any callback arrives.
				DownloadService.getInstance().executeDownloadTask(appBean.downUrl, CommonUtils.getSaveFilePath(appBean.downUrl, true), new DownloadListenerItem(appIndex, appBean));
			}
		} else {
			BaseToast.getInstance(mContext, "无网络，请检查您的网络连接").show();
		}

	}

	/**
	 * 安装应用
	 * 
	 * @param appBean
	 */
	private void installAPK(View itemView, AppsBean appBean, int position) {
		// The path is the one DownloadListenerItem.success stored in configDao.
		File apkFile = new File(configDao.getAppInstallPath(appBean.getPagName()));
		// A missing file clears the stored path and sends the item back to DOWNLOAD so the next
		// click downloads again.
		if (!apkFile.exists()) {
			BaseToast.getInstance(mContext, "应用不存在").show();
			// 清除该应用的安装路径记录
			configDao.setAppInstallPath(appBean.getPagName(), null);
			appBean.setStatus(AppsBean.DownLoadStatus.DOWNLOAD);
			if (itemView != null) {
				refreshItemView(itemView, appBean, position);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	/**
	 * 获取icon图片并显示
	 * 
	 * @param icon
	 * @param serverUrl
	 */
	private void getIconToView(final ImageView icon, final String serverUrl) {
		// A null, empty or literal "null" URL gets the fail icon with no download.
		if (serverUrl == null || serverUrl.length() <= 0 || serverUrl.equals("null")) {
			icon.setImageResource(R.drawable.app_icon_fail);
			return;
		}
		// 得到要存储地址
		FileCache fileCache = new FileCache();
		// The icon is saved to a FileCache TEMP location derived from the URL.
		String saveLocation = fileCache.getLocalFileAbsoluteName(serverUrl, FileCache.FileEnum.TEMP);
		DownloadService.getInstance().executeDownloadTask(serverUrl, saveLocation, new DownloadListener() {
			@Override
			public void setDownloadedSize(float downloadedSize) {
			}

			@Override
			public void success(String srcUrl, String saveLocation) {
				// The file is compressed to 100x100, decoded, given a corner radius of 15 and
				// cached before the tag check, so a row that has moved on still gets the bitmap on
				// its next getView.
				String path = CommonImageFactory.compressPic(100, 100, saveLocation, AppSystem.getInstance().getContext());
				Bitmap mBitmap = BitmapFactory.decodeFile(path);
				if (mBitmap != null) {
					Bitmap tempBitmap = CommonUtils.toRoundCorner(mBitmap, 15);
					tempBiMap.put(serverUrl, tempBitmap);
					if (serverUrl.equals(icon.getTag())) {
						icon.setImageBitmap(tempBitmap);
					}
				}
			}

			@Override
			public void failed(String srcUrl, Exception e) {
				// The fail icon is applied only if the row still shows this URL.
				if (serverUrl.equals(icon.getTag())) {
					icon.setImageResource(R.drawable.app_icon_fail);
				}
			}

			@Override
			public void setDownAllSize(float downLoadAllSize) {
			}
		});
	}

	/** Handler对象，主要接收子线程发出的信息显示内容 **/
	private Handler mHandler = new Handler() {
		// Handler() binds to the looper of the thread that builds the adapter, so these updates
		// run there. The bean's progress is updated even when its row is off screen, and only a
		// visible row with that tag is redrawn.
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int appIndex = b.getInt(APP_INDEX);
			int process = b.getInt(PROCESS_VALUE);
			AppsBean appBean = appList.get(appIndex);
			appBean.setDownloadProcessValue(process);
			View item = appCenterListView.findViewWithTag(appIndex);
			if (item != null) {
				refreshItemView(item, appBean, appIndex);
			}
		}
	};
	private static final String APP_INDEX = "app_index";
	private static final String PROCESS_VALUE = "process_value";

	/**
	 * 下载应用程序监听处理类
	 */
	class DownloadListenerItem implements DownloadListener {

		private int appIndex = 0;
		private AppsBean appsBean = null;
		/**
		 * Set through setDownAllSize; setDownloadedSize divides by it, so the total must be
		 * reported before progress is.
		 */
		private float allFileSize;
		private int tempProgress;

		DownloadListenerItem(int appIndex, AppsBean appsBean) {
			this.appIndex = appIndex;
			this.appsBean = appsBean;
		}

		@Override
		public void setDownloadedSize(float downloadedSize) {
			if (appsBean.isRefreshProgress()) {
				// For example, 2560 of 10240 bytes gives 25. A message is sent only when the whole
				// percent changes, not for every chunk.
				int result = (int) (downloadedSize * 100 / allFileSize);
				if (result != tempProgress) {
					tempProgress = result;
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt(APP_INDEX, appIndex);
					bundle.putInt(PROCESS_VALUE, result);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void setDownAllSize(float downLoadAllSize) {
			this.allFileSize = downLoadAllSize;
		}

		@Override
		public void success(String srcUrl, String saveLocation) {
			// The refreshProgress check drops results from a download that was cancelled.
			if (appsBean.isRefreshProgress()) {
				appsBean.setStatus(AppsBean.DownLoadStatus.INSTALL);
				appsBean.setSavePath(saveLocation);
				appsBean.setDownloadProcessValue(0);
				// The stored path is what installAPK, the OPEN fallback and the removal receiver
				// consult later.
				configDao.setAppInstallPath(appsBean.getPagName(), saveLocation);
				View item = appCenterListView.findViewWithTag(appIndex);
				if (item != null) {
					refreshItemView(item, appsBean, appIndex);
				}
				// Install starts even when the row is off screen; installAPK accepts a null view
				// and only skips the redraw.
				installAPK(item, appsBean, appIndex);
			}
		}

		@Override
		public void failed(String srcUrl, Exception e) {
			if (appsBean.isRefreshProgress()) {
				appsBean.setStatus(AppsBean.DownLoadStatus.FAIL);
				appsBean.setDownloadProcessValue(0);
				View item = appCenterListView.findViewWithTag(appIndex);
				if (item != null) {
					refreshItemView(item, appsBean, appIndex);
				}
				BaseToast.getInstance(AppSystem.getInstance().getContext(), appsBean.mAppName + "下载失败，请检查网络连接！").show();
			}
		}
	}

	/**
	 * 系统安装与卸载后提供列表状态刷新类
	 */
	public class SystemApplicationStatus extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = "";
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form "package:<name>", and substring(8) removes the
				// eight-character "package:" prefix.
				packageName = intent.getDataString().substring(8);
				for (int i = 0; i < appList.size(); i++) {
					AppsBean appBean = appList.get(i);
					if (appBean.getPagName().equals(packageName)) {
						appBean.setStatus(AppsBean.DownLoadStatus.OPEN);
					}
					// Every visible row is redrawn, not only the one that matched.
					if (appCenterListView.findViewWithTag(i) != null) {
						refreshItemView(appCenterListView.findViewWithTag(i), appBean, i);
					}
				}
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				packageName = intent.getDataString().substring(8);
				for (int i = 0; i < appList.size(); i++) {
					AppsBean appBean = appList.get(i);
					// On removal, a stored APK path means reinstalling is offered through INSTALL;
					// without one the item returns to DOWNLOAD.
					if (appBean.getPagName().equals(packageName) && configDao.getAppInstallPath(appBean.getPagName()) != null) {
						appBean.setStatus(AppsBean.DownLoadStatus.INSTALL);
					} else if (appBean.getPagName().equals(packageName)) {
						appBean.setStatus(AppsBean.DownLoadStatus.DOWNLOAD);
					}
					if (appCenterListView.findViewWithTag(i) != null) {
						refreshItemView(appCenterListView.findViewWithTag(i), appBean, i);
					}
				}
			}
		}
	}
}
