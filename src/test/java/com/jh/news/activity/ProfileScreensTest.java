/*
 * Exercises the user centre, the profile editor and logout, with activities built directly by
 * Robolectric instead of by launching the app. `TestApp.login` and `loginFresh` choose the
 * account, and `call` runs `User.queryData` until it reports done. `started` yields the activity
 * of a given type that a screen started, and `waitFor` idles until its condition holds. Profile
 * edits are checked twice: in the user JSON stored by the stub server, read through `str`, and on
 * the profile editor after a restart cycle. `setUp` gives each test the application and a
 * BaseActivity that serves as the context for `queryData`.
 */
package com.jh.news.activity;

import static com.jh.news.TestApp.call;
import static com.jh.news.TestApp.started;
import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.AccountSafeActivity;
import com.jh.common.login.LoginActivity;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.TestApp;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.model.CityDTO;
import com.jh.news.model.ProvinceDTO;
import com.jh.news.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J19 logout from the main screen's side, J20 user centre, J21 edit profile. */
@RunWith(StubRunner.class)
public class ProfileScreensTest {

    /**
     * Used for strings, system services and the activities or popups started through the
     * application.
     */
    private Application app;
    /**
     * Built only so that `queryData` has an activity to run against.
     */
    private BaseActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // `setup()` runs create, start and resume before the test starts.
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The main screen's option menu, once it shows. */
    private View optionMenu() {
        // The menu popup only appears once the menu has been opened. The wait also requires the
        // user-centre item, so another popup that is latest does not match.
        waitFor(() -> {
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            return menu != null && menu.getContentView().findViewById(R.id.user_center) != null;
        });
        // The latest popup is read again after the wait, because the lambda's local variable is
        // not visible here.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theUserCentreShowsTheProfileAndItsCompletion() {
        TestApp.login("13800000000", "123456");
        User user = NewsApplication.getNewsUser();
        // `call` blocks until `queryData` reports done, so the profile is loaded before the centre
        // reads it.
        call(done -> user.queryData(screen, done)); // as the main screen does
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The name arrives only after loading, so the test waits on it and then reads the other
        // fields once.
        waitFor(() -> text(centre, R.id.activity_user_center_name).equals("测试用户"));
        assertEquals("每天读报", text(centre, R.id.activity_user_center_sign));
        assertEquals("北京", text(centre, R.id.activity_user_center_hometown));
        assertEquals("北京", text(centre, R.id.activity_user_center_liveplace));
        assertEquals("老街 小吃", text(centre, R.id.activity_user_center_thinkofhometown));
        // A fully filled profile reads 100, and the "not full" hint is gone.
        assertEquals("100", text(centre, R.id.activity_user_center_percent));
        assertEquals(View.GONE, centre.findViewById(R.id.activity_user_center_notfull).getVisibility());

        // `performClick` only records the started intent, and `getNextStartedActivity` consumes
        // it, so the next check sees the second click's intent.
        centre.findViewById(R.id.rl_comment).performClick();
        assertEquals(MyCommentActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.rl_collection).performClick();
        assertEquals(MyFavouriteActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        // a new account has filled nothing
        TestApp.loginFresh();
        UserCenterActivity empty = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        waitFor(() -> text(empty, R.id.activity_user_center_name).equals(app.getString(R.string.none_name_person)));
        assertEquals("0", text(empty, R.id.activity_user_center_percent));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.activity_user_center_notfull).getVisibility());
    }

    /** Opens the editing screen a row of the profile editor starts, types the text and saves. */
    private static void edit(UserSettingActivity profile, int row, Class<? extends Activity> type, int field,
            String value) {
        // The row click starts the editor, and `started` returns it so its field can be typed
        // into.
        profile.findViewById(row).performClick();
        Activity editor = started(profile, type);
        ((EditText) editor.findViewById(field)).setText(value);
        editor.findViewById(R.id.include_nav_save_button_save).performClick();
        // The editor finishes once saving completes; only then is the success toast read.
        waitFor(editor::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_success),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachProfileFieldEditedIsSavedAtTheStandInAndShown() {
        // `loginFresh` returns the new account's id, which is used to read the stored user JSON.
        String userId = TestApp.loginFresh();
        User user = NewsApplication.getNewsUser();
        call(done -> user.queryData(screen, done));
        ActivityController<UserSettingActivity> controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
        UserSettingActivity profile = controller.get();
        // Before any edit, an empty name shows the not_filled text.
        assertEquals(app.getString(R.string.not_filled), text(profile, R.id.activity_user_setting_tvname));

        edit(profile, R.id.activity_user_setting_name, SettingNickActivity.class, R.id.activity_setting_nick_text, "小王");
        edit(profile, R.id.activity_user_setting_sign, SettingSignActivity.class, R.id.activity_setting_sign_text, "爱看新闻");
        edit(profile, R.id.activity_user_setting_liveplace, SettingAddressActivity.class,
                R.id.activity_setting_address_text, "上海");

        profile.findViewById(R.id.activity_user_setting_thinkofhometown).performClick();
        SettingHomeTagActivity tags = started(profile, SettingHomeTagActivity.class);
        tags.findViewById(R.id.activity_setting_home_tag_button1).performClick(); // 老街
        tags.findViewById(R.id.activity_setting_home_tag_button3).performClick(); // 方言
        tags.findViewById(R.id.activity_setting_home_tag_button1).performClick(); // already there
        // The third press repeats button 1, yet its tag appears only once, so a tag already
        // present is not added again.
        assertEquals("老街 方言", text(tags, R.id.activity_setting_home_tag_text));
        tags.findViewById(R.id.include_nav_save_button_save).performClick();
        waitFor(tags::isFinishing);

        profile.findViewById(R.id.activity_user_setting_sex).performClick();
        // The choice is made in the dialog and sent only on confirm; the wait then expects the
        // store to hold "2" for Sex.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_sex_dialog_man_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_sex_dialog_confirm).performClick();
        waitFor(() -> "2".equals(str(StubServer.store().user(userId), "Sex")));

        JsonObject saved = StubServer.store().user(userId);
        assertEquals("小王", str(saved, "UserName"));
        assertEquals("爱看新闻", str(saved, "Personalized"));
        assertEquals("上海", str(saved, "LiveCity"));
        assertEquals("老街 方言", str(saved, "MissHome"));

        // The restart cycle makes the profile editor refresh, so its rows now show the saved
        // values.
        controller.pause().stop().restart().start().resume(); // back on the profile editor
        assertEquals("小王", text(profile, R.id.activity_user_setting_tvname));
        assertEquals("爱看新闻", text(profile, R.id.activity_user_setting_tvsign));
        assertEquals("上海", text(profile, R.id.activity_user_setting_tvliveplace));
        assertEquals("老街 方言", text(profile, R.id.activity_user_setting_tvthinkofhometown));
    }

    @Test
    public void thePositionButtonPressedBeforeAFixKeepsOneLocationListener() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the screen is built, so creating the screen
        // registers its listener.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SettingAddressActivity address = Robolectric.buildActivity(SettingAddressActivity.class).setup().get();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        address.findViewById(R.id.activity_setting_address_position).performClick(); // no fix yet
        address.findViewById(R.id.activity_setting_address_position).performClick();
        // Two presses before any fix still leave exactly the one listener registered at creation.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
    }

    private static String str(JsonObject o, String key) {
        // Returns null for a key that is absent or JSON null. Calling `getAsString` on a JSON null
        // throws, so it is avoided.
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    @Test
    public void theHometownChosenAndTheCameraPhotoAreSavedAtTheStandIn() {
        String userId = TestApp.loginFresh();
        User user = NewsApplication.getNewsUser();
        call(done -> user.queryData(screen, done));
        ActivityController<UserSettingActivity> controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
        UserSettingActivity profile = controller.get();

        profile.findViewById(R.id.activity_user_setting_hometown).performClick();
        UserSettingChooseHomeTownActivity hometown = started(profile, UserSettingChooseHomeTownActivity.class);
        ListView provinces = hometown.findViewById(R.id.listView_left);
        // The click passes a null view and id 0; the list's listener receives only the position
        // found by name.
        provinces.performItemClick(null, position(provinces, "广东"), 0);
        ListView cities = hometown.findViewById(R.id.listView_right);
        cities.performItemClick(null, position(cities, "广州"), 0);
        waitFor(hometown::isFinishing);
        // The code is checked in the store before the editor is refreshed.
        assertEquals("440100", str(StubServer.store().user(userId), "HometownCode"));
        controller.pause().stop().restart().start().resume();
        // The hometown row joins province and city with a space.
        waitFor(() -> text(profile, R.id.activity_user_setting_tvhometown).equals("广东 广州"));

        profile.findViewById(R.id.activity_user_setting_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_head_dialog_camera).performClick();
        // The camera choice starts the image-capture action for a result.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent result = new Intent();
        // The result carries a 320×240 bitmap under "data", the extra in which that action returns
        // its picture when no output file is given.
        result.putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, result);
        // Once uploaded, Photo holds a key whose file must exist in the store.
        waitFor(() -> str(StubServer.store().user(userId), "Photo") != null);
        assertNotNull(StubServer.store().file(str(StubServer.store().user(userId), "Photo")));
        // The head image ends up as a bitmap drawable, so the returned picture was shown.
        waitFor(() -> ((ImageView) profile.findViewById(R.id.activity_user_setting_ivhead))
                .getDrawable() instanceof BitmapDrawable);
    }

    /** The row of the list whose province or city is named so. */
    private static int position(ListView list, String name) {
        // The province list holds ProvinceDTO items and the city list holds CityDTO items; any
        // other item type would fail the cast. An AssertionError naming the missing row ends the
        // search.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String itemName = item instanceof ProvinceDTO ? ((ProvinceDTO) item).getName() : ((CityDTO) item).getName();
            if (itemName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void logoutReturnsTheMainScreenToAGuest() {
        // The formal user id is kept so the check below can tell that the context moved to a
        // different user.
        String formal = TestApp.login("13800000000", "123456");
        LoadingHelper.setUserPreferences(app, 5);
        ActivityController<DefaultPaperActivity> main = Robolectric.buildActivity(DefaultPaperActivity.class).setup();
        // The MENU key opens the option menu popup that `optionMenu` waits for.
        main.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        optionMenu().findViewById(R.id.user_center).performClick();
        UserCenterActivity centre = started(main.get(), UserCenterActivity.class);

        centre.findViewById(R.id.include_nav_usercenter_exit).performClick();
        AccountSafeActivity account = started(centre, AccountSafeActivity.class);
        // The logout view's id comes from the `com.jh.common.test` resources.
        account.findViewById(com.jh.common.test.R.id.logout).performClick();
        waitFor(account::isFinishing);
        assertFalse(User.isLogined());
        // A guest state means the context is initialised and its user id differs from the
        // logged-in one.
        waitFor(() -> ContextDTO.contextInit() && !formal.equals(ContextDTO.getUserId())); // a guest again
        // `peekNextStartedActivity` waits without consuming, so `getNextStartedActivity` can read
        // the same intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(DefaultPaperActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName()); // back in front

        // Pausing and resuming lets the main screen notice the logout before the menu is used
        // again.
        main.pause().resume();
        optionMenu().findViewById(R.id.user_center).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // As a guest, the user-centre item now leads to LoginActivity instead of the centre.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
