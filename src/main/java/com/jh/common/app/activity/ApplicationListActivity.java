/*
 * Shows a list of recommended apps from an app-center web service and lets the user search it.
 * onCreate builds the views, wires the search box and starts the recommendation load. Both the
 * load task and the search task post a JSON DTO. On success, analyzeData rebuilds the shared
 * appsData list in place and the AppsListAdapter is notified. Each entry's status (open, update,
 * install or download) comes from the installed packages and a saved install path. While the
 * activity is resumed, a receiver supplied by the adapter listens for package add and remove
 * broadcasts.
 */
package com.jh.common.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.adapter.AppsListAdapter;
import com.jh.common.bean.AppsBean;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.RecommendApplicationDTO;
import com.jh.common.bean.SearchApplicatioDTO;
import com.jh.news.activity.SearchEditTextActivity;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.common.test.R;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationListActivity extends SearchEditTextActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private AppsListAdapter appsListAdapter;
    /**
     * Owned here and shared by reference with the adapter; analyzeData clears and refills this
     * same list, so the adapter shows new data only after notifyDataSetChanged.
     */
    private ArrayList<AppsBean> appsData = new ArrayList<AppsBean>();
    private ListView appCenterListView;
    private Context mContext;
    /**
     * Page number and size go into both requests and are never changed here, so every request asks
     * for the first page of 20.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    private SearchEditTextView commonEditTextView;
    private AppsListAdapter.SystemApplicationStatus installedReceiver;
    /**
     * Created on the first search and reused for every later search, with only its search text
     * replaced.
     */
    private loadSearchListTask searchTask;
    private SettingConfigDao configDao;
    /**
     * Replaced by a new dialog on each search; the search task's fail and success dismiss
     * whichever dialog is current.
     */
    private ProgressDialog progress;
    private static final String APP_CENTER_SEARCH = "http://appcenter.example/AppManager.svc/GetSearchAppsByHostType";

    @Override
    public void init() {
        commonEditTextView = (SearchEditTextView) findViewById(R.id.common_app_search_text);

        Button mleftButton = (Button) findViewById(R.id.common_app_topbar2_left_back);
        mleftButton.setOnClickListener(this);
        ImageButton imageButton = (ImageButton) findViewById(R.id.common_app_topbar2_left_back_imagebutton);
        imageButton.setOnClickListener(this);
        // Picks one back control: a visible text button keeps its text form and hides the image
        // button, while empty text swaps in the image button; if the text button starts hidden,
        // both keep their layout state.
        if (mleftButton.getVisibility() == View.VISIBLE) {
            if (mleftButton.getText().length() > 0) {
                mleftButton.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
            } else {
                imageButton.setVisibility(View.VISIBLE);
                mleftButton.setVisibility(View.GONE);
            }
        }
        appsListAdapter = new AppsListAdapter(mContext, appsData);
        appCenterListView = (ListView) findViewById(R.id.common_app_apps_list);
        appsListAdapter.setListView(appCenterListView);
        appCenterListView.setAdapter(appsListAdapter);
        appCenterListView.setOnItemClickListener(this);
        // Moving focus to this view keeps the search field from starting out focused.
        TextView textView = (TextView) findViewById(R.id.text_notuse);
        textView.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_app_applist_main);
        mContext = this;
        configDao = new SettingConfigDao(mContext);
        // mContext and configDao are set first because init, analyzeData and forEarchPackageInfo
        // all use them.
        init();
        initSearchView();
        loadAppList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Registration happens in onResume, so each resume/pause pair registers and unregisters
        // the receiver once.
        if (installedReceiver != null)
            unregisterReceiver(installedReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        installedReceiver = appsListAdapter.getSystemApplicationStatusInstance();
        // Package broadcasts carry a package: data URI, so without the "package" scheme this
        // filter would match none of them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(installedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initSearchView() {
        // Each submitted search shows a new progress dialog, then runs the single shared search
        // task with the new text.
        commonEditTextView.setSearchEditActivity(ApplicationListActivity.this, null, new SearchEditTextView.treatResultCallBack() {
            @Override
            public void treatResult(String content) {
                synchronized (this) {
                    Log.e("张三：", "内容;" + content);
                    if (searchTask == null) {
                        searchTask = new loadSearchListTask();
                    }
                    createProgressDialog();
                    searchTask.setSearchContent(content);
                    excuteTask(searchTask);
                }
            }
        });
    }

    public void getAppSearchList(String content) {
    }

    private void loadAppList() {
        BaseActivityTask loadAppListTask = new BaseActivityTask(this, "加载中...") {
            // Holds the raw response from doTask so success can read it.
            String result;

            @Override
            public void doTask() throws JHException {
                RecommendApplicationDTO recommendApplicationDTO = new RecommendApplicationDTO();
                recommendApplicationDTO.setHostType(1);
                recommendApplicationDTO.setPageNumber(pageNumber);
                recommendApplicationDTO.setPageSize(pageSize);
                JHHttpClient client = null;
                // A missing web client becomes a JHException, so the request is never attempted.
                try {
                    client = ContextDTO.getWebClient();
                } catch (ContextDTO.UnInitiateException e) {
                    e.printStackTrace();
                    throw new JHException(e.toString());
                }
                // Connection wait is 30 s and read wait is 90 s, both given in milliseconds.
                client.setConnectTimeout(30 * 1000);
                client.setReadTimeout(90 * 1000);
                // Request errors are caught here and routed to fail, and result stays null.
                try {
                    result = client.request("http://appcenter.example/AppManager.svc/GetRecommendAppsByHostType", GsonUtil.format(recommendApplicationDTO));
                } catch (Exception e) {
                    fail(e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                super.fail(msg);
                BaseToast.getInstance(mContext, "加载失败").show();
            }

            @Override
            public void success() {
                super.success();
                // An empty JSON array means the server sent no recommendations. A null result goes
                // to analyzeData, which ignores it, so the old list stays.
                if(result!=null&&result.equals("[]")){
                    BaseToast.getInstance(mContext, "数据获取失败").show();
                }else{
                    analyzeData(result);
                    appsListAdapter.notifyDataSetChanged();
                }
            }
        };
        excuteTask(loadAppListTask);
    }

    /**
     * Parses a JSON array of app objects into AppsBean entries. Every key is read with getString,
     * so one missing key throws JSONException; it is caught, and the loop ends keeping the entries
     * added so far.
     */
    private void analyzeData(String gsonString) {
        if (gsonString != null) {
            try {
                JSONArray arr = new JSONArray(gsonString);
                // Clearing happens only after the whole text parsed as an array, so malformed
                // input leaves the previous list untouched.
                if (appsData.size() > 0)
                    appsData.clear();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject temp = (JSONObject) arr.get(i);
                    AppsBean mAppsBean = new AppsBean();
                    mAppsBean.setmAppName(temp.getString("AppName"));
                    mAppsBean.setmAppPackageId(temp.getString("AppPackageId"));
                    // AppPackageName is stored twice; pagName is the copy used for
                    // installed-package matching and for the saved-path lookup.
                    mAppsBean.setPagName(temp.getString("AppPackageName"));
                    mAppsBean.setmAppPackageName(temp.getString("AppPackageName"));
                    mAppsBean.setDownUrl(temp.getString("AppUrl"));
                    mAppsBean.setSize(temp.getString("TotalBytes"));
                    mAppsBean.setmApplicationId(temp.getString("ApplicationId"));
                    mAppsBean.setmDownLoadCount(temp.getString("DownLoadCount"));
                    mAppsBean.setmPublicVersion(temp.getString("VersionCode"));
                    mAppsBean.setmIconUrl(temp.getString("Icon"));
                    // Status is worked out per entry by scanning all installed packages.
                    mAppsBean.setStatus(forEarchPackageInfo(this, mAppsBean));
                    mAppsBean.setSavePath(configDao.getAppInstallPath(mAppsBean.getPagName()));
                    appsData.add(mAppsBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides an entry's status. Take server VersionCode "2.0": installed with versionName "2.0"
     * gives OPEN and "1.9" gives UPDATE. Not installed with a saved install path gives INSTALL,
     * and with no path gives DOWNLOAD. The server VersionCode is compared to the installed
     * versionName, ignoring case.
     */
    public AppsBean.DownLoadStatus forEarchPackageInfo(Context context, AppsBean appsBean) {
        AppsBean.DownLoadStatus status;
        PackageManager pm = context.getPackageManager();
        // Return a List of all packages that are installed on the device.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // 跳过系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                continue;
            }
            String findPackageName = packageInfo.packageName;
            // An empty or null package name never matches, so such an entry falls through to the
            // install-path check.
            if (!TextUtils.isEmpty(appsBean.getPagName()) && appsBean.getPagName().equals(findPackageName)) {
                String versionName = packageInfo.versionName;
                if (!appsBean.getmPublicVersion().equalsIgnoreCase(versionName)) {
                    status = AppsBean.DownLoadStatus.UPDATE;
                } else {
                    status = AppsBean.DownLoadStatus.OPEN;
                }
                return status;
            }
        }
        // 未安装：已下载则可安装，否则需下载
        String path = configDao.getAppInstallPath(appsBean.getPagName());
        if (path != null) {
            status = AppsBean.DownLoadStatus.INSTALL;
        } else {
            status = AppsBean.DownLoadStatus.DOWNLOAD;
        }
        return status;
    }

    @Override
    public void onClick(View view) {
        // Both back controls close the activity.
        if (view.getId() == R.id.common_app_topbar2_left_back || view.getId() == R.id.common_app_topbar2_left_back_imagebutton) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Details need the server, so the check happens before navigating. The row position
        // indexes appsData directly, which matches the adapter's list.
        if (NetStatus.hasNet(this)) {
            Intent applicationDetailsIntent = new Intent(mContext, ApplicationDetailsActivity.class);
            // The package id, download count and app id are passed as extras to the details
            // screen.
            applicationDetailsIntent.putExtra("packageId", appsData.get(position).mAppPackageId);
            applicationDetailsIntent.putExtra("downLoadCount", appsData.get(position).getmDownLoadCount());
            applicationDetailsIntent.putExtra("appId", appsData.get(position).getmApplicationId());
            applicationDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(applicationDetailsIntent);
        } else {
            BaseToast.getInstance(this, "无网络，无法获取应用详情").show();
        }
    }

    /**
     * Builds and shows a new spinner dialog, replacing the field; the back key can cancel it.
     */
    public void createProgressDialog() {
        progress = new ProgressDialog(this);    // 加载进度对话框
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIcon(null);                // 不显示图标
        progress.setMessage("正在加载...");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setCancelable(true);        // 设置是可以通过返回键取消
        progress.show();
    }

    /**
     * Inner task that reads the outer activity's paging fields, progress dialog, list and
     * analyzeData.
     */
    public class loadSearchListTask extends BaseTask {
        private String searchContent;
        String result;

        public void setSearchContent(String searchContent) {
            this.searchContent = searchContent;
        }

        @Override
        public void doTask() throws JHException {
            SearchApplicatioDTO searchApplicatioDTO = new SearchApplicatioDTO();
            searchApplicatioDTO.setHostType(1);
            searchApplicatioDTO.setPageNumber(pageNumber);
            searchApplicatioDTO.setPageSize(pageSize);
            // The user's search text is sent as the AppPackageName field.
            searchApplicatioDTO.setAppPackageName(searchContent);
            JHHttpClient client = null;
            try {
                client = ContextDTO.getWebClient();
            } catch (ContextDTO.UnInitiateException e) {
                e.printStackTrace();
                throw new JHException(e.toString());
            }
            client.setConnectTimeout(30 * 1000);
            client.setReadTimeout(90 * 1000);
            // Exceptions from request are not caught here and propagate out of doTask to BaseTask.
            result = client.request(APP_CENTER_SEARCH, GsonUtil.format(searchApplicatioDTO));
        }

        @Override
        public void fail(String msg) {
            super.fail(msg);
            // Depends on createProgressDialog having run before this task, as treatResult does;
            // otherwise progress would be null.
            progress.dismiss();
            BaseToast.getInstance(mContext, "加载失败").show();
        }

        @Override
        public void success() {
            super.success();
            progress.dismiss();
            // An empty array here means no app matched the search. Any other response replaces the
            // shown list with the results.
            if(result!=null&&result.equals("[]")){
                BaseToast.getInstance(mContext, "没有找到合适的应用").show();
            }else{
                analyzeData(result);
                appsListAdapter.notifyDataSetChanged();
            }
        }
    }
}
