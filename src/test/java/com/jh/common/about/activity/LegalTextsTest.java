/*
 * Checks that the disclaimer and privacy screens show the asset text for the default locale:
 * simplified Chinese for CHINA, traditional for TAIWAN, English for US and UK, and English again
 * for FRANCE, which has no text of its own. Each helper sets the default locale, builds the
 * screen, puts a bare TextView with id 1 in as its content and calls initView(1), then reads back
 * what the screen wrote.
 */
package com.jh.common.about.activity;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Locale;

import stubserver.StubRunner;

/** J36 legal texts: the locale's text from the assets, en/US for other locales. */
@RunWith(StubRunner.class)
public class LegalTextsTest {

	/**
	 * The locale at construction is restored after each test, so a changed default does not leak
	 * into later tests.
	 */
	private final Locale before = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(before);
	}

	/** A text view in the screen, handed to its initView. */
	private static TextView textViewOf(Activity screen) {
		TextView text = new TextView(screen);
		// Id 1 is the value both helpers pass to initView.
		text.setId(1);
		screen.setContentView(text);
		return text;
	}

	private static String disclaimer(Locale locale) {
		// The locale is set before the screen is built, so anything read while building already
		// sees it.
		Locale.setDefault(locale);
		DisclaimerActivity screen = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		TextView text = textViewOf(screen);
		screen.initView(1);
		return text.getText().toString();
	}

	private static String privacy(Locale locale) throws Exception {
		Locale.setDefault(locale);
		ProtectPrivacyAcitivity screen = Robolectric.buildActivity(ProtectPrivacyAcitivity.class).setup().get();
		final TextView text = textViewOf(screen);
		screen.initView(1);
		// Unlike the disclaimer, the privacy text arrives after initView returns, so the helper
		// waits until the view has text.
		waitFor(() -> text.length() > 0);
		return text.getText().toString();
	}

	@Test
	public void theDisclaimerShowsTheLocalesTextAndFallsBackToEnglish() {
		assertTrue(disclaimer(Locale.CHINA).startsWith("使用许可"));
		assertTrue(disclaimer(Locale.TAIWAN).startsWith("使用許可"));
		assertTrue(disclaimer(Locale.US).startsWith("Licence of use"));
		// FRANCE must fall back to the same English text as US.
		assertTrue(disclaimer(Locale.FRANCE).startsWith("Licence of use"));
	}

	@Test
	public void thePrivacyStatementShowsTheLocalesTextAndFallsBackToEnglish() throws Exception {
		assertTrue(privacy(Locale.CHINA).startsWith("隐私保护声明"));
		assertTrue(privacy(Locale.TAIWAN).startsWith("隱私保護聲明"));
		assertTrue(privacy(Locale.UK).startsWith("Privacy statement"));
	}
}
