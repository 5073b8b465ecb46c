/*
 * Opens the app centre, whose list loads 3 recommended apps from the stub server. The tests check
 * their order, searching, a row's download flow, failure handling and package changes. A search
 * narrows the list to its matches, while a search with no match shows a toast and keeps the
 * previous results. A download moves the row's button from download to cancel to install and
 * starts an install intent for the saved file. Offline with no session, the list and a search each
 * show their failure once. A package-removed broadcast redraws only that package's row.
 */
package com.jh.common.app.activity;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.bean.AppsBean;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.test.R;
import com.jh.common.utils.SettingConfigDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.StubRunner;

/** J30 app centre: the recommended apps, a search, a download from a row. */
@RunWith(StubRunner.class)
public class ApplicationListActivityTest {

	private Application app;
	private ApplicationListActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		screen = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.common_app_apps_list);
		// setUp waits until all 3 recommended apps are in the adapter, so each test starts from
		// the full list.
		waitFor(() -> list.getAdapter().getCount() == 3);
	}

	private String name(int position) {
		// Reads the app name from the adapter's AppsBean rather than from a row view.
		return ((AppsBean) list.getAdapter().getItem(position)).mAppName;
	}

	private void search(String text) {
		((EditText) screen.findViewById(R.id.common_search_auto_text_content)).setText(text);
		screen.findViewById(R.id.common_search_result).performClick();
	}

	@Test
	public void theRecommendedAppsAreListedAndASearchNarrowsThem() throws Exception {
		assertEquals("天气助手", name(0));
		assertEquals("记账本", name(1));
		assertEquals("离线地图", name(2));

		// The search for ledger must leave exactly one row, the second recommended app.
		search("ledger");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("记账本", name(0));

		search("没有这个应用");
		waitFor(() -> "没有找到合适的应用".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no result keeps the last list, so the single row from the previous search
		// remains.
		assertEquals("记账本", name(0));
	}

	@Test
	public void aDownloadFromARowEndsInTheInstallState() throws Exception {
		// A ListView creates its rows only once measured and laid out, so this gives the test rows
		// to find.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Rows are tagged with their adapter position, so tag 0 is the first app's row.
		final View row = list.findViewWithTag(0);
		final Button button = (Button) row.findViewById(R.id.common_app_center_download);
		assertEquals("下载", button.getText().toString());

		button.performClick();
		// The button switches to the cancel label as soon as it is clicked, and the progress bar
		// appears.
		assertEquals("取消", button.getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.common_app_down_pb).getVisibility());
		// The download runs in the background, so the test waits for the install label.
		waitFor(() -> "安装".equals(button.getText().toString()));

		AppsBean weather = (AppsBean) list.getAdapter().getItem(0);
		assertEquals(AppsBean.DownLoadStatus.INSTALL, weather.getStatus());
		// The finished download starts the package installer through the application, with the
		// intent typed as an APK.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// 204800 bytes is 200 KB (204800 / 1024), and the row then shows the size with a KB
		// suffix.
		assertEquals(204800, apk.length());
		assertEquals(View.GONE, row.findViewById(R.id.common_app_down_pb).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.common_app_app_size)).getText().toString().endsWith("KB"));
	}

	/** Waits a moment for any later callback, then counts the toasts shown. */
	private static int toastsAfterAMoment(List<Toast> toasts) {
		// A fixed 500 ms wait through waitFor lets late callbacks post further toasts before
		// counting, so a repeated toast would be caught.
		final long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		return toasts.size();
	}

	/** Offline and without a session, the list and a search each tell their failure once. */
	@Test
	public void withoutASessionTheListAndASearchTellTheirFailureOnce() throws Exception {
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SharedPreferencesUtil.getInstance().saveSession("");
		ContextDTO.setContext(null);
		// The shadow's toast list keeps growing as toasts are shown, so its size can be compared
		// with before.
		final List<Toast> toasts = shadowOf(app).getShownToasts();
		final int before = toasts.size();
		screen = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly two means neither toast was repeated after the wait.
		assertEquals(before + 2, toastsAfterAMoment(toasts)); // the reason, then 加载失败

		search("ledger");
		waitFor(() -> toasts.size() > before + 2);
		// The search adds exactly one toast, the load failure text.
		assertEquals(before + 3, toastsAfterAMoment(toasts));
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	/** A package removed while the list is scrolled redraws its own row only; other apps keep their state. */
	@Test
	public void aRemovedPackageRedrawsItsOwnRowOnly() throws Exception {
		// Stores an install path for the weather package before the broadcasts are sent.
		new SettingConfigDao(app).setAppInstallPath("com.example.weather", new File(app.getCacheDir(), "weather.apk").getPath());
		// Package-added broadcasts for both apps put their rows in the open state.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
		shadowOf(Looper.getMainLooper()).idle();
		// A list 10 px high has only the row at the selection created.
		list.setLayoutParams(new LinearLayout.LayoutParams(480, 10)); // room for one row, scrolled to the last
		list.setSelection(2);
		waitFor(() -> list.getChildCount() == 1 && list.getFirstVisiblePosition() == 2);
		View row = list.getChildAt(0);
		// The only child is the row for position 2, the maps app.
		assertEquals(2, row.getTag());
		Button button = (Button) row.findViewById(R.id.common_app_center_download);
		assertEquals("打开", button.getText().toString());

		// Removing maps must reset only the row showing maps.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
		shadowOf(Looper.getMainLooper()).idle();
		// The maps row's button returns to the download label.
		assertEquals("下载", button.getText().toString());
		// The weather app, whose row is not on screen, keeps its OPEN status, so the broadcast
		// changed only the removed package's row.
		assertEquals(AppsBean.DownLoadStatus.OPEN, ((AppsBean) list.getAdapter().getItem(0)).getStatus());
	}
}
