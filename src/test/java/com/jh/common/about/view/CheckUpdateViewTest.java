/*
 * Clicks the update row inside an empty BaseActivity and follows the check. When the server offers
 * a newer version, the offer dialog shows its notes, version and size. Confirming shows a progress
 * dialog that reaches 100, and because the downloaded bytes are not a package signed like the app,
 * a failure toast appears and no install starts. With the installed versionCode raised to 2, the
 * check instead reports that the current version is the newest and offers nothing.
 */
package com.jh.common.about.view;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.common.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubRunner;

/** J29 check update, from the update row of a screen. */
@RunWith(StubRunner.class)
public class CheckUpdateViewTest {

	/** A screen holding the row, as the about screen does. */
	public static class Host extends BaseActivity {
		@Override
		public void init() {
		}
	}

	private Host host;
	private CheckUpdateView row;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Host.class).setup().get();
		row = new CheckUpdateView(host);
		host.setContentView(row);
	}

	/** The update dialog, not the loading dialog of the check. */
	private static AlertDialog offer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog, so the latest dialog may be the loading one;
		// that case counts as no offer yet.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	@Test
	public void theNewerVersionIsOfferedAndDownloadedAndAnUnsignedPackageIsRefused() throws Exception {
		row.onClickListener.onClick(row);
		// The check runs off the main thread, so the test waits for the offer to appear.
		waitFor(() -> offer() != null);
		AlertDialog offer = offer();
		String text = ((TextView) offer.findViewById(R.id.check_update_content)).getText().toString();
		assertTrue(text, text.contains("优化阅读体验") && text.contains("版本号：1.1") && text.contains("0.25MB"));

		offer.findViewById(R.id.chenck_update_confirm).performClick();
		// Confirming shows a progress dialog, which becomes the latest alert dialog.
		final ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog closing marks the end of the download.
		waitFor(() -> !progress.isShowing());
		// Progress at 100 shows the whole file arrived before it was rejected.
		assertEquals(100, progress.getProgress());
		// the stand-in serves placeholder bytes, not a package signed like this app
		assertEquals("由于网络原因导致下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void theCurrentVersionIsAlreadyTheNewest() throws Exception {
		// Raising the installed versionCode to 2 leaves the server's version no newer than the
		// installed one.
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionCode = 2;
		row.onClickListener.onClick(row);
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(offer());
	}
}
