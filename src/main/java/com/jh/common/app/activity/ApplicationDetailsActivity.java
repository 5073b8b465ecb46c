/*
 * Shows the details of one app package and lets the user praise it, download its APK and read or
 * post comments. onCreate reads packageId, appId and downLoadCount from the launching intent, then
 * init builds a list whose header holds the detail widgets. It then starts the detail request and
 * the first comment page. A successful detail response fills appDetail and the header, and starts
 * the screenshot downloads into galleryLocalImageList and the icon download. Click handlers depend
 * on that shared state: the download button needs appDetail, comment posting updates commentCount
 * and appComments, and the footer pages through comments via pageNumber.
 */
package com.jh.common.app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.adapter.ApplicationDetailsCommentListAdapter;
import com.jh.common.app.adapter.ApplicationDetailsGalleryAdapter;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.AppComment;
import com.jh.common.bean.AppPackageDetail;
import com.jh.common.bean.CommentAppPackage;
import com.jh.common.bean.CommentAppPackageDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.GetAppPackeageDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.test.R;
import com.jh.common.utils.CommonImageFactory;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情界面
 * 
 */
public class ApplicationDetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Service endpoints. The detail, comment-list and comment-submit calls post JSON built in
	 * their tasks, and the praise call posts a small hand-built JSON object.
	 */
	private static final String APP_DETAIL_SERVER_URL = "http://app.vendor.example/AMP.App.BP.AppManagerBP.svc/GetAppPackageDetail";
	private static final String COMMENT_SERVER_URL = "http://app.vendor.example/AMP.App.BP.AppManagerBP.svc/GetAppPackageComment";
	private static final String APP_UPLOAD_COMMENT_SERVER_URL = "http://app.vendor.example/AMP.App.BP.AppManagerBP.svc/CommentAppPackage";
	private static final String APP_PRAISE_SERVER_URL = "http://cbc.vendor.example/AMP.App.BP.AppManagerBP.svc/PraiseApp";
	
	/** 应用包的id **/
	private String packageId;
	/** 应用的id **/
	private String appId;
	/**
	 * Kept as the raw intent string and parsed with Long.valueOf in adaptDataToView, so the caller
	 * must pass a decimal number here; the detail response's own counts are not used for this
	 * figure.
	 */
	private String downLoadCount;

	/**
	 * This widget and the text views below live in the list header inflated in init, not in the
	 * activity layout, so they are looked up through that header view.
	 */
	private Button appCommentButton;
	private TextView appDetailComeFrom;
	private TextView appDetailUpdateTime;
	private TextView appDetailVersion;
	private TextView appDetailDescribes;
	private TextView appDetailCommentCount;

	/** 点赞数目 **/
	private TextView appDetailPraiseText;

	/** 下载量 **/
	private TextView appAppdetailsDownloadCount;

	/** 应用名称 **/
	private TextView appDetailName;

	/** 应用的icon **/
	private ImageView appDetailIcon;

	/** app图片预览 **/
	private Gallery gallery;
	/**
	 * Placeholder over the screenshot gallery; it is hidden once every screenshot has downloaded
	 * or as soon as one fails.
	 */
	private TextView tip;

	/** 应用大小 **/
	private TextView appDetailSize;

	/** 点赞按钮 **/
	FrameLayout appDetailPraise;

	/** 下载按钮 **/
	private Button appDetailDownload;

	/** 用户自己进行评论时需要输入的内容 **/
	private EditText appCommentText;

	/** 评论列表 **/
	private ListView lvComment;

	/** adapter **/
	private ApplicationDetailsCommentListAdapter applicationDetailsCommentListAdapter;

	/** 评论的数据集合 **/
	List<AppComment> appComments = new ArrayList<AppComment>();

	/** 点击展开列表的按钮 **/
	private Button ivArrwoButton;

	/**
	 * Called from onCreate after setContentView and after mContext is set, since both the
	 * activity-level lookups and the comment adapter depend on them. The header is attached before
	 * setAdapter and the footer after it.
	 */
	@Override
	public void init() {
		Button btnBack = (Button) findViewById(R.id.common_app_topbar_left_back);
		btnBack.setOnClickListener(onClickListener);
		View view = getLayoutInflater().inflate(
				R.layout.common_app_appdetails_list_header, null);
		appDetailIcon = (ImageView) view
				.findViewById(R.id.common_app_appdetails_icon);

		appDetailName = (TextView) view
				.findViewById(R.id.common_app_appdetails_name);

		appDetailSize = (TextView) view
				.findViewById(R.id.common_app_appdetails_size);

		appDetailComeFrom = (TextView) view
				.findViewById(R.id.app_detail_come_from);

		appDetailUpdateTime = (TextView) view
				.findViewById(R.id.app_detail_update_time);

		appDetailVersion = (TextView) view
				.findViewById(R.id.common_app_appdetails_version);

		appDetailDescribes = (TextView) view
				.findViewById(R.id.common_app_appdetails_describe);

		appDetailCommentCount = (TextView) view
				.findViewById(R.id.app_details_comment_count);

		appDetailPraiseText = (TextView) view
				.findViewById(R.id.app_detail_praise_text);

		appAppdetailsDownloadCount = (TextView) view
				.findViewById(R.id.common_app_appdetails_download_count);

		// The button's selected flag records whether the description is expanded; false means
		// collapsed.
		ivArrwoButton = (Button) view.findViewById(R.id.iv_arrow_button);
		ivArrwoButton.setOnClickListener(onClickListener);
		ivArrwoButton.setSelected(false);

		appDetailPraise = (FrameLayout) view
				.findViewById(R.id.common_app_detail_praise);
		// Clickability doubles as the in-flight guard for praise: the click handler turns it off
		// and uploadPraiseTask turns it back on.
		appDetailPraise.setClickable(true);
		appDetailPraise.setOnClickListener(onClickListener);

		appDetailDownload = (Button) view
				.findViewById(R.id.common_app_appdetails_download);
		appDetailDownload.setOnClickListener(onClickListener);

		appCommentText = (EditText) view
				.findViewById(R.id.app_detail_upload_comment_edit);

		appCommentButton = (Button) view
				.findViewById(R.id.app_detail_upload_comment_button);
		appCommentButton.setOnClickListener(onClickListener);

		lvComment = (ListView) findViewById(R.id.common_app_apps_details_listview);
		// The header is added before setAdapter, so the list wraps the adapter and the header sits
		// at position 0 with the comments after it.
		lvComment.addHeaderView(view);
		applicationDetailsCommentListAdapter = new ApplicationDetailsCommentListAdapter(
				mContext, appComments);
		lvComment.setAdapter(applicationDetailsCommentListAdapter);

		tip = (TextView) findViewById(R.id.gallery_preview_tip);
		gallery = (Gallery) findViewById(R.id.gallery_preview);
		gallery.setOnItemClickListener(this);
		// The adapter holds the same galleryLocalImageList instance that startServiceDownloadImage
		// appends to, so notifyDataSetChanged is enough to show new screenshots.
		previewGalleryAdapter = new ApplicationDetailsGalleryAdapter(this,
				galleryLocalImageList, false);
		gallery.setAdapter(previewGalleryAdapter);

		View footView = getLayoutInflater().inflate(
				R.layout.listviewfootview, null);
		TextView footText = (TextView) footView.findViewById(R.id.foottextview);

		lvComment.addFooterView(footView);

		// Each footer tap requests the following page, and analyzeJsonToBean appends it to the
		// comments already shown.
		footText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageNumber = pageNumber + 1;
				loadAppComment("正在获取评论信息...");
			}
		});
	}

	/**
	 * One listener serves all header and top-bar buttons, dispatching by view id in independent if
	 * blocks.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.common_app_topbar_left_back) {
				ApplicationDetailsActivity.this.finish();
			}
			if (view.getId() == R.id.common_app_detail_praise) {
				if (NetStatus.hasNet(mContext)) {
					// A praise is allowed once per package. configDao stores a per-package count
					// that uploadPraiseTask sets to 1 after a server success, so a zero count
					// means not yet praised.
					if (configDao.getAppPraiseCount(packageId) == 0) {
						appDetailPraise.setClickable(false);
						new uploadPraiseTask().execute();
					} else {
						BaseToast.getInstance(
								AppSystem.getInstance().getContext(), "您已经赞过一次了")
								.show();
					}
				} else {
					BaseToast.getInstance(mContext, "无网络，请检查您的网络连接").show();
				}
			}
			if (view.getId() == R.id.common_app_appdetails_download) {
				if (NetStatus.hasNet(mContext)) {
					// appDetail is set only after a successful detail response, so this branch
					// relies on that load having finished. A JSON null AppUrl arrives as the
					// literal string "null" from getString, which is why that string is rejected
					// alongside empty.
					String url = appDetail.getAppUrl();
					if (url != null && url.length() > 0
							&& !url.equals("null")) {
						// isDownloadStatus is static, so the gate is shared by every instance of
						// this screen. While one APK download from any detail screen is running,
						// further taps only show the "already started" toast until the listener
						// resets it.
						if (isDownloadStatus) {
							isDownloadStatus = false;
							appDetailDownload.setClickable(false);
							startServiceTOdownloadApp(url);
						} else {
							BaseToast.getInstance(mContext, "任务已经开始").show();
						}
					}
				} else {
					BaseToast.getInstance(mContext, "无网络，请检查您的网络连接").show();
				}
			}
			if (view.getId() == R.id.app_detail_upload_comment_button) {// 提交用户评论
				if (NetStatus.hasNet(mContext)) {
					// An anonymous user is sent to LoginActivity with request code 4097, and
					// onActivityResult resumes the submission only if that login returns
					// LoginActivity.RESULT_CODE.
					if (ILoginService.getIntance().isUserLogin()) {//用户已经登录以后
						CheckCommentContent();
					} else {//用户未登录
						startActivityForResult(new Intent(mContext, LoginActivity.class), 4097);
					}
				} else {
					BaseToast.getInstance(mContext, "无网络，不能提交评论").show();
				}
			}
			if (view.getId() == R.id.iv_arrow_button) {
				// Selected means expanded, so this collapses back to three lines. The other branch
				// expands by raising the limit to the text's current line count.
				if (ivArrwoButton.isSelected()) {
					appDetailDescribes.setMaxLines(3);
					ivArrwoButton.setText("展开全部");
				} else {
					appDetailDescribes.setMaxLines(appDetailDescribes
							.getLineCount());
					ivArrwoButton.setText("收起全部");
				}
				ivArrwoButton.setSelected(!ivArrwoButton.isSelected());
			}

		}
	};
	
	/**
	 * Only the 4097 request with the login result code continues. The text typed before logging in
	 * is still in the EditText, so CheckCommentContent validates and sends it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录成功后继续提交评论
		if(requestCode==4097&&resultCode==LoginActivity.RESULT_CODE){
			CheckCommentContent();
		}
	}
	
	/** 当前页数 **/
	private int pageNumber = 1;

	/** 当前应用的详情 **/
	private AppPackageDetail appDetail;

	private ApplicationDetailsGalleryAdapter previewGalleryAdapter;

	private List<String> galleryLocalImageList = new ArrayList<String>();

	/**
	 * Local store of which packages the user has already praised, keyed by packageId.
	 */
	private SettingConfigDao configDao;

	/** 选择之前的评论总数，方便以后评论完成进行相加 **/
	private int commentCount = 0;

	/** 当用户点击下载时，只能点击一次,如果当第一个应用下载失败，我们将设置为true **/
	private static boolean isDownloadStatus = true;

	private Context mContext;

	/**
	 * configDao and mContext must exist before init and the click handlers use them. The detail
	 * and the first comment page are both requested here; the null message for the comment load is
	 * passed straight to BaseActivityTask.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_appdetails_main);
		mContext = this;
		configDao = new SettingConfigDao(this);
		packageId = getIntent().getStringExtra("packageId");
		downLoadCount = getIntent().getStringExtra("downLoadCount");
		appId = getIntent().getStringExtra("appId");
		init();
		startTaskToGetAppDetail();
		loadAppComment(null);
	}

	/**
	 * 开启异步任务，获得应用详情服务
	 */
	public void startTaskToGetAppDetail() {
		// doTask stores the raw response in the result field, and success passes it to
		// adaptDataToView. Any JHException from doTask is expected to route to fail.
		BaseActivityTask loadApplicationDetailTask = new BaseActivityTask(this,
				"正在获取应用信息...") {
			String result = null;

			@Override
			public void doTask() throws JHException {
				// The body is a one-field JSON object whose value is packageId as rendered by
				// GsonUtil.format.
				String params = "{\"appPackageId\":" + GsonUtil.format(packageId)
						+ "}";
				JHHttpClient client = null;
				try {
					client = ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e.toString());
				}
				// All requests in this class use a 30-second connect timeout and a 90-second read
				// timeout.
				client.setConnectTimeout(30000);
				client.setReadTimeout(90000);
				result = client.request(APP_DETAIL_SERVER_URL, params);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				BaseToast.getInstance(mContext, "应用信息获取失败").show();
				ApplicationDetailsActivity.this.finish();
			}

			@Override
			public void success() {
				super.success();
				adaptDataToView(result);
			}
		};
		excuteTask(loadApplicationDetailTask);
	}

	/**
	 * 将服务返回的数据，展示到界面
	 * 
	 * @param result
	 */
	public void adaptDataToView(String result) {
		appDetail = buildApplicationDetails(result);
		if (appDetail == null) {
			BaseToast.getInstance(mContext, "应用信息获取失败").show();
			finish();
			return;
		}
		appDetailName.setText(appDetail.getAppPackageName());

		appDetailComeFrom.setText("来自 ：" + appDetail.getDeveloper());

		appDetailUpdateTime.setText(appDetail.getAppUpdateTime());
		appDetailDescribes.setText(appDetail.getDescription());
		appDetailDescribes.setVisibility(View.VISIBLE);
	
		appDetailPraiseText.setText(appDetail.getPraiseCount());
		// The download figure comes from the intent extra, not from the response, and CommonUtils
		// formats it for display.
		appAppdetailsDownloadCount
				.setText(CommonUtils.getDownlaodSize(Long.valueOf(downLoadCount)));

		String fomatsize;
		// A missing PacketSize is passed to getFileSize as null; otherwise the string must parse
		// as a Long.
		if (appDetail.getPacketSize() == null) {
			fomatsize = CommonUtils.getFileSize(null);
		} else {
			fomatsize = CommonUtils.getFileSize(Long.valueOf(appDetail
					.getPacketSize()));
		}
		appDetailSize.setText(fomatsize);

		appDetailCommentCount.setText(appDetail.getCommentCount());

		// commentCount is seeded only when CommentCount is present; the value must then be a
		// numeric string.
		if (appDetail.getCommentCount() != null) {
			commentCount = Integer.valueOf(appDetail.getCommentCount());
		}

		appDetailVersion.setText(appDetail.getVersion());
		// getImages comes from GsonUtil.parseList, and startServiceDownloadImage iterates it
		// directly, so it must not be null here.
		startServiceDownloadImage(appDetail.getImages());

		getImageToView(appDetail.getIcon());
	}

	/**
	 * 将服务返回的数据解析到应用详情对象中
	 * 
	 * @param result
	 */
	private AppPackageDetail buildApplicationDetails(String result) {
		AppPackageDetail appPackageDetail = new AppPackageDetail();
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean isSuccess = jsonObject.getBoolean("IsSuccess");
			if (!isSuccess) {
				return null;
			} else {
				appPackageDetail.setAppPackageName(jsonObject
						.getString("AppPackageName"));// 应用名称
				// SubTime must carry a millisecond count between '(' and '+'. Only JSONException
				// is caught here, so other parse errors from that conversion are not turned into a
				// null return.
				appPackageDetail
						.setAppUpdateTime(transformServerDateToStandardDate(jsonObject
								.getString("SubTime")));
				appPackageDetail.setAppUrl(jsonObject
						.getString("AppUrl"));
				appPackageDetail.setCommentCount(jsonObject
						.getString("CommentCount"));
				appPackageDetail.setDescription(jsonObject
						.getString("Description"));
				appPackageDetail.setDeveloper(jsonObject
						.getString("Developer"));
				appPackageDetail.setIcon(jsonObject
						.getString("Icon"));
				appPackageDetail.setImages(GsonUtil.parseList(
						jsonObject.getString("Images"), String.class));
				appPackageDetail.setPacketSize(jsonObject
						.getString("PacketSize"));
				appPackageDetail.setPraiseCount(jsonObject
						.getString("PraiseCount"));
				appPackageDetail.setVersion(jsonObject
						.getString("Version"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return appPackageDetail;
	}

	/**
	 * 开启服务下载图片
	 * 
	 * @param serverImageUrlList
	 */
	private void startServiceDownloadImage(final List<String> serverImageUrlList) {
		for (String serverUrl : serverImageUrlList) {
			FileCache fileCache = new FileCache();
			String saveLocation = fileCache.getLocalFileAbsoluteName(
					serverUrl, FileCache.FileEnum.TEMP);
			DownloadService.getInstance().executeDownloadTask(serverUrl,
					saveLocation, new DownloadListener() {

						@Override
						public void success(String srcUrl, String saveLocation) {
							galleryLocalImageList.add(saveLocation);
							if (galleryLocalImageList.size() == serverImageUrlList
									.size()) {
								tip.setVisibility(View.GONE);
								previewGalleryAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void setDownloadedSize(float downloadedSize) {

						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {

						}

						@Override
						public void failed(String srcUrl, Exception e) {
							galleryLocalImageList.add(null);
							tip.setVisibility(View.GONE);
							previewGalleryAdapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * 开启异步任务，上传用户输入的评论
	 */
	private void uploadAppCommen() {
		BaseActivityTask uploadAppCommentTask = new BaseActivityTask(this, "正在提交评论信息...") {

					@Override
					public void doTask() throws JHException {
						CommentAppPackage commentAppPackage = new CommentAppPackage();
						commentAppPackage.setAppId(appId);
						commentAppPackage.setAppPackageId(packageId);
						commentAppPackage.setCommenter(ContextDTO.getUserId());
						commentAppPackage.setDescription(appCommentText
								.getText().toString());
						// The header icon is sent as the literal text "null".
						commentAppPackage.setHeaderIcon("null");
						commentAppPackage.setUserId(ContextDTO.getUserId());
						CommentAppPackageDTO commentAppPackageDTO = new CommentAppPackageDTO();
						commentAppPackageDTO
								.setCommentDTO(commentAppPackage);
						JHHttpClient client = null;
						try {
							client = ContextDTO.getWebClient();
						} catch (ContextDTO.UnInitiateException e) {
							e.printStackTrace();
							throw new JHException(e.toString());
						}
						client.setConnectTimeout(30000);
						client.setReadTimeout(90000);
						client.request(APP_UPLOAD_COMMENT_SERVER_URL,
								GsonUtil.format(commentAppPackageDTO));
					}

					@Override
					public void success() {
						// The button was disabled in CheckCommentContent, so both success and fail
						// re-enable it.
						super.success();
						appCommentButton.setClickable(true);// 评论成功
						commentCount = commentCount + 1;
						// The new comment is built locally from the EditText, so it must be read
						// before the text is cleared below. It is inserted at index 0 with today's
						// date as MM-dd, matching the same-year format of transformDateToNormal.
						AppComment appCommentBean = new AppComment();
						appCommentBean.setCommenter(ContextDTO.getUserId());
						appCommentBean.setName(ContextDTO.getUserName());
						appCommentBean.setDescription(appCommentText.getText()
								.toString());
						appCommentBean.setSubTime(new SimpleDateFormat(
								"MM-dd").format(new Date()));
						appComments.add(0, appCommentBean);
						applicationDetailsCommentListAdapter
								.notifyDataSetChanged();
						appDetailCommentCount.setText(String
								.valueOf(commentCount));
						appCommentText.setText("");
						BaseToast.getInstance(mContext, "成功提交评论").show();
					}

					@Override
					public void fail(String errorMessage) {
						super.fail(errorMessage);
						appCommentButton.setClickable(true);// 评论失败
						BaseToast.getInstance(mContext, "提交评论信息失败，请重试")
								.show();
					}

					@Override
					public void cancel() {
						super.cancel();
					}
				};
		excuteTask(uploadAppCommentTask);
	}

	/**
	 * 开启服务下载App
	 * 
	 * @param srcUrl
	 */
	private void startServiceTOdownloadApp(String srcUrl) {
		String fileName = "/" + appDetail.getAppPackageName() + ".apk";
		File downloadDir = new File(AppSystem.getInstance().getDownloadPath());
		File file = new File(downloadDir, fileName);
		// The package name comes from the server, and a name containing path segments such as
		// "../" could resolve outside the download folder. Such a target is refused, and the gate
		// flags set by the click handler are restored first.
		if (!isInsideFolder(downloadDir, file)) {
			appDetailDownload.setClickable(true);
			isDownloadStatus = true;
			BaseToast.getInstance(
					AppSystem.getInstance().getContext(), "应用下载失败")
					.show();
			return;
		}
		if(!file.exists()) {
			// A failure to pre-create the file is only logged; the download is still handed to
			// DownloadService with that path.
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String localPath = file.getAbsolutePath();
		BaseToast.getInstance(AppSystem.getInstance().getContext(),"开始下载").show();
		DownloadService.getInstance().executeDownloadTask(srcUrl, localPath,
				new DownloadListener() {

					@Override
					public void success(String srcUrl, String saveLocation) {
						appDetailDownload.setClickable(true);
						isDownloadStatus = true;
						showNotification(new File(saveLocation));
					}

					@Override
					public void setDownloadedSize(float downloadedSize) {

					}

					@Override
					public void setDownAllSize(float downLoadAllSize) {

					}

					@Override
					public void failed(String srcUrl, Exception e) {
						appDetailDownload.setClickable(true);
						isDownloadStatus = true;
						BaseToast.getInstance(
								AppSystem.getInstance().getContext(), "应用下载失败")
								.show();
					}
				});
	}

	/**
	 * 判断文件是否位于指定目录之内
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = new File(folder, "").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 开启服务通过应用的图标地址下载icon并显示
	 * 
	 * @param serverUrl
	 */
	private void getImageToView(String serverUrl) {
		if (serverUrl != null && serverUrl.length() > 0
				&& !serverUrl.equals("null")) {
			FileCache fileCache = new FileCache();
			String saveLocation = fileCache.getLocalFileAbsoluteName(serverUrl,
					FileCache.FileEnum.TEMP);
			DownloadService.getInstance().executeDownloadTask(serverUrl,
					saveLocation, new DownloadListener() {
						@Override
						public void success(String srcUrl, String saveLocation) {
							String path = CommonImageFactory.compressPic(100, 100, saveLocation,
									AppSystem.getInstance().getContext());
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							if (bitmap != null) {
								appDetailIcon.setImageBitmap(CommonUtils
										.toRoundCorner(bitmap, 15));
							}
						}

						@Override
						public void setDownloadedSize(float downloadedSize) {

						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {

						}

						@Override
						public void failed(String srcUrl, Exception e) {
							appDetailIcon.setImageResource(R.drawable.app_icon_fail);
						}
					});
		} else {
			appDetailIcon.setImageResource(R.drawable.app_icon_fail);
		}
	}

	/**
	 * 展示通知
	 * 
	 * @param file
	 */
	private void showNotification(File file) {
		
		NotificationManager nm = (NotificationManager) AppSystem.getInstance().getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification noti = new Notification(R.drawable.app_download_finish,
				"下载完毕！", System.currentTimeMillis());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		PendingIntent pendingIntent = PendingIntent.getActivity(AppSystem.getInstance().getContext(), 0, intent, 0);
		noti.setLatestEventInfo(AppSystem.getInstance().getContext(), "下载完毕", "点击安装", pendingIntent);
		nm.notify(R.drawable.app_download_finish, noti);
	}

	/**
	 * 检查评论内容有没有输入
	 */
	private void CheckCommentContent() {
		if (appCommentText.getText().toString().trim().length() == 0) {
			BaseToast.getInstance(mContext, "请输入评论内容").show();
		} else {
			appCommentButton.setClickable(false);
			uploadAppCommen();
		}
	}

	/**
	 * 开启服务获得应用的评论
	 */
	public void loadAppComment(String info) {
		BaseActivityTask appCommenTask = new BaseActivityTask(
				(BaseActivity) mContext, info) {
			private String resultData;

			@Override
			public void doTask() throws JHException {
				GetAppPackeageDTO getappPackeageDTO = new GetAppPackeageDTO();
				getappPackeageDTO.setAppPackageId(packageId);
				getappPackeageDTO.setPageNumber(pageNumber);
				getappPackeageDTO.setPageSize(10);
				JHHttpClient client = null;
				try {
					client = ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e.toString());
				}
				client.setConnectTimeout(30000);
				client.setReadTimeout(90000);
				resultData = client.request(COMMENT_SERVER_URL,
						GsonUtil.format(getappPackeageDTO));
			}

			@Override
			public void cancel() {
				super.cancel();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				BaseToast.getInstance(AppSystem.getInstance().getContext(), "获取评论信息失败").show();
			}

			@Override
			public void success() {
				super.success();
				// Only the exact text "[]" is treated as the end; an array with whitespace inside
				// would go to the parser and add nothing.
				if (resultData.equals("[]")) {
					BaseToast.getInstance(AppSystem.getInstance().getContext(), "没有更多评论").show();
				} else {
					analyzeJsonToBean(resultData);
					applicationDetailsCommentListAdapter.notifyDataSetChanged();
				}
			}
		};
		excuteTask(appCommenTask);
	}

	/**
	 * 将服务返回的json数据解析到bean对象中
	 * 
	 * @param result
	 */
	private void analyzeJsonToBean(String result) {
		if (result != null) {
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = (JSONObject) array.get(i);
					AppComment object = new AppComment();
					String Id = temp.getString("Id");
					String Code = temp.getString("Code");
					String Name = temp.getString("Name");
					String Desc = temp.getString("Desc");
					String ModifiedBy = temp.getString("ModifiedBy");
					String ModifiedOn = temp.getString("ModifiedOn");
					String SubCode = temp.getString("SubCode");
					String SubName = temp.getString("SubName");
					String SubTime = temp.getString("SubTime");
					String EntityState = temp.getString("EntityState");
					String Version = temp.getString("Version");
					String IsValidate = temp.getString("IsValidate");
					String IsValidated = temp.getString("IsValidated");
					String SubId = temp.getString("SubId");
					String ModifiedId = temp.getString("ModifiedId");
					String AppId = temp.getString("AppId");
					String AppPackageId = temp.getString("AppPackageId");
					String Commenter = temp.getString("Commenter");
					String Description = temp.getString("Description");
					String HeaderIcon = temp.getString("HeaderIcon");
					object.setId(Id);
					object.setCode(Code);
					object.setName(Name);
					object.setDesc(Desc);
					object.setModifiedBy(ModifiedBy);
					object.setModifiedOn(ModifiedOn);
					object.setSubCode(SubCode);
					// A JSON null SubName arrives as the string "null" and is stored as a real
					// null.
					if (SubName != null && !SubName.equalsIgnoreCase("null")) {
						object.setSubName(SubName);
					} else {
						object.setSubName(null);
					}
					object.setSubTime(transformDateToNormal(SubTime));
					object.setEntityState(EntityState);
					object.setVersion(Version);
					object.setIsValidate(IsValidate);
					object.setIsValidated(IsValidated);
					object.setSubId(SubId);
					object.setModifiedId(ModifiedId);
					object.setAppId(AppId);
					object.setAppPackageId(AppPackageId);
					object.setCommenter(Commenter);
					object.setDescription(Description);
					object.setHeaderIcon(HeaderIcon);
					appComments.add(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Opens the preview screen with the whole local screenshot list, whatever the tapped position.
	 * The cast holds because the field is created as an ArrayList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ApplicationDetailsActivity.this,
				ApplicationDetailsPreviewActivity.class);
		intent.putStringArrayListExtra("images",
				(ArrayList<String>) galleryLocalImageList);
		startActivity(intent);
	}

	/**
	 * Takes the digits between the first '(' and the first '+' as epoch milliseconds and formats
	 * them as yyyy-MM-dd in the device time zone; the offset after '+' is ignored. For example,
	 * "/Date(1400000000000+0800)/" yields the date of 1400000000000 ms. Input without both markers
	 * makes substring throw.
	 */
	public static String transformServerDateToStandardDate(String ServerDate) {
		String timestemp = ServerDate.substring(ServerDate.indexOf("(") + 1,
				ServerDate.indexOf("+"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(Long.valueOf(timestemp));
		return format.format(date);
	}

	/**
	 * Extracts epoch milliseconds the same way as transformServerDateToStandardDate, then shortens
	 * the display to MM-dd when the year matches the current year, else yyyy-MM-dd. getYear is
	 * year minus 1900 on both sides, so only the comparison matters.
	 */
	private String transformDateToNormal(String serverDate) {
		String timestemp = serverDate.substring(serverDate.indexOf("(") + 1,
				serverDate.indexOf("+"));
		Date date = new Date(Long.valueOf(timestemp));
		SimpleDateFormat format;
		if (date.getYear() == new Date().getYear()) {
			format = new SimpleDateFormat("MM-dd");
		} else {
			format = new SimpleDateFormat("yyyy-MM-dd");
		}
		return format.format(date);
	}

	/**
	 * Sends the praise on a background thread and returns the response text, or null when the
	 * client is unavailable or the request throws. The request key is appId, but its value is
	 * packageId.
	 */
	class uploadPraiseTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String reqInfo = "{\"appId\":" + GsonUtil.format(packageId)
					+ "}";
			JHHttpClient client = null;
			try {
				client = ContextDTO.getWebClient();
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
				return null;
			}
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			String result;
			try {
				result = client.request(APP_PRAISE_SERVER_URL, reqInfo);
			} catch (JHException e) {
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				appDetailPraise.setClickable(true);
				BaseToast.getInstance(mContext, "点赞失败，请重试").show();
				return;
			}
			configDao.setAppPraiseCount(packageId, 1);
			appDetailPraiseText.setText(result);
			appDetailPraise.setClickable(true);
			BaseToast.getInstance(mContext, "成功赞一次").show();
		}
	}
}
