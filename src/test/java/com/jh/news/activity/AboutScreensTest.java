/*
 * Drives the about screen and the function-intro screen under Robolectric with the StubRunner. The
 * tests check the text each screen shows and which screen each tap starts. A fresh AboutActivity
 * is built before every test. Each tap is checked right away through the shadow's queue of started
 * intents, before the next tap adds another intent to that queue.
 */
package com.jh.news.activity;

import static com.jh.news.TestApp.started;
import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivity;
import com.jh.news.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubserver.StubRunner;

/** J27 about, J28 feedback, J37 function intro. */
@RunWith(StubRunner.class)
public class AboutScreensTest {

    private AboutActivity about;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the views are inflated and their click
        // listeners are bound before any test taps them.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String nextStarted() {
        // Takes the next intent from the shadow's queue, so each tap must be read exactly once or
        // later checks line up with the wrong tap; if nothing was started, getComponent() is
        // called on null and the test fails.
        return shadowOf(about).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theAboutScreenShowsTheVersionAndOpensItsPages() {
        assertEquals("当前版本号:1.0", text(about, R.id.activity_about_version));

        about.findViewById(R.id.activity_about_intro).performClick();
        assertEquals(AboutIntroActivity.class.getName(), nextStarted());
        about.findViewById(R.id.common_about_feedback_view).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextStarted());

        about.findViewById(R.id.common_about_protectprivacy_view).performClick();
        // The privacy and personal-experience screens are built from their started intents through
        // TestApp.started, so their own content can be checked, not just their class names.
        AboutPermissionPrivacyActivity privacy = started(about, AboutPermissionPrivacyActivity.class);
        // The privacy text fills in later, so the test waits for it to become non-empty; the
        // personal-experience text is checked at once.
        waitFor(() -> !text(privacy, R.id.activity_about_permission_privacy_text).isEmpty());

        about.findViewById(R.id.common_about_personal_experience_view).performClick();
        AboutPersonalExperienceActivity plan = started(about, AboutPersonalExperienceActivity.class);
        assertTrue(!text(plan, R.id.activity_about_personal_experience_text).isEmpty());
    }

    @Test
    public void theFunctionIntroShowsItsPage() {
        AboutIntroFunctionActivity intro = Robolectric.buildActivity(AboutIntroFunctionActivity.class).setup().get();
        assertEquals(intro.getString(R.string.function_intro), text(intro, R.id.include_nav_textview_title));
        WebView page = intro.findViewById(R.id.activity_about_intro_function_webview);
        // The intro page is loaded from a bundled asset file and is read back through the WebView
        // shadow's last loaded URL.
        assertEquals("file:///android_asset/functionIntroduce.html", shadowOf(page).getLastLoadedUrl());
    }
}
