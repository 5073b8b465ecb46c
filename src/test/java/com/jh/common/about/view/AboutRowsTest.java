package com.jh.common.about.view;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jh.common.test.R;
import com.jh.news.activity.AboutActivity;
import com.jh.news.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubRunner;

/**
 * J27 about rows: the QR code, rating in the market, sharing the stand-in's share text; J24, J27 the
 * rows' title colour.
 */
@RunWith(StubRunner.class)
public class AboutRowsTest {

	/**
	 * Reuses the empty screen from CheckUpdateViewTest, so the rows have an activity to show
	 * dialogs and start intents from.
	 */
	private CheckUpdateViewTest.Host host;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(CheckUpdateViewTest.Host.class).setup().get();
	}

	@Test
	public void theQrCodeRowShowsTheCodeAndTheRateRowOpensTheMarketPage() {
		QRCodeView qrCode = new QRCodeView(host, null);
		// Calling the row's onClickListener directly needs no layout or attached view.
		qrCode.onClickListener.onClick(qrCode);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.qrcode_qrcode));

		GoToGradeView grade = new GoToGradeView(host, null);
		grade.onClickListener.onClick(grade);
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// intent is read once.
		Intent market = shadowOf(host).getNextStartedActivity();
		assertEquals("market://details?id=" + host.getPackageName(), market.getDataString());
	}

	@Test
	public void theShareRowOffersTheStandInsShareTextThroughAChooser() throws Exception {
		ShareToOthersView share = new ShareToOthersView(host, null);
		share.setTitles("分享给好友");
		share.onClickListener.onClick(share);
		// The share text is fetched first, so the chooser starts later. peek leaves the intent
		// queued for the get below.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser carries the intent it offers in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("我在用这款新闻阅读应用看本地报纸，推荐给你。 http://links.example/download",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theAboutAndSettingsRowTitlesAreDrawnInTheColourOfTheirResource() {
		// The colour is read from the resource, not hard-coded, so the check follows any change to
		// black_slight.
		int black = host.getResources().getColor(R.color.black_slight);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		for (int row : new int[] {R.id.common_about_qrcode_view, R.id.common_about_checkupdate_view,
				R.id.common_about_feedback_view, R.id.common_about_personal_experience_view,
				R.id.common_about_protectprivacy_view, R.id.common_about_gotograbe_view,
				R.id.common_about_sharetoOther_view}) {
			// Every row holds the same title id, textview_about_name, so the title is looked up
			// inside each row.
			TextView title = about.findViewById(row).findViewById(R.id.textview_about_name);
			assertEquals(black, title.getCurrentTextColor());
		}
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView feedback = settings.findViewById(R.id.common_about_feedback_view).findViewById(R.id.textview_about_name);
		assertEquals(black, feedback.getCurrentTextColor());
	}
}
