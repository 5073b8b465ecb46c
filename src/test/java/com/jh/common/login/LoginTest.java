/*
 * Drives LoginActivity with the seeded account. It checks what a correct login, an unticked
 * remember-password box and a wrong password each leave in the login service, the shared
 * preferences and the login broadcasts. A last case checks the anonymous account that app start-up
 * has already registered. Before each case, a receiver is added that collects the content extra of
 * every login broadcast in order.
 */
package com.jh.common.login;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jh.common.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** J15 login from the login screen, J16 the anonymous session the app starts with. */
@RunWith(StubRunner.class)
public class LoginTest {

	/**
	 * JUnit builds a new instance for each case, so this list starts empty each time; the receiver
	 * from setUp appends to it.
	 */
	private final List<Integer> broadcasts = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getIntExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, 0));
			}
		}, new IntentFilter(LoginActivity.LOGIN_BROADCAST));
	}

	/**
	 * Enters the account and password and presses the login button, then returns the screen
	 * without waiting. Callers wait for the screen to finish or for a toast.
	 */
	private LoginActivity logIn(String account, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.load_account)).setText(account);
		((EditText) screen.findViewById(R.id.load_password)).setText(password);
		screen.findViewById(R.id.load_buttong).performClick();
		return screen;
	}

	@Test
	public void theSeededAccountLogsInKeepsTheSessionAndSendsTheLoginBroadcast() throws Exception {
		final LoginActivity screen = logIn("13800000000", "123456");
		// The screen finishing is the sign that the login succeeded.
		waitFor(() -> screen.isFinishing());
		assertEquals(Store.USER_1, ILoginService.getIntance().getLoginUserId());
		// The saved session must contain the id of the user who logged in.
		assertTrue(SharedPreferencesUtil.getInstance().getSession().contains(Store.USER_1));
		assertTrue(ILoginService.getIntance().isUserLogin());
		assertEquals("13800000000", SharedPreferencesUtil.getInstance().getAccount());
		assertEquals("123456", SharedPreferencesUtil.getInstance().getPassword());
		// A successful login sends content 1, and only the last broadcast is checked.
		assertEquals(Integer.valueOf(1), broadcasts.get(broadcasts.size() - 1));
	}

	/** With remember-password unticked the login keeps the account but no password. */
	@Test
	public void anUntickedRememberPasswordKeepsNoPassword() throws Exception {
		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) screen.findViewById(R.id.logincheckbox)).setChecked(false);
		((EditText) screen.findViewById(R.id.load_account)).setText("13800000000");
		((EditText) screen.findViewById(R.id.load_password)).setText("123456");
		// The box was unticked before this press, which is what keeps the password out of the
		// preferences.
		screen.findViewById(R.id.load_buttong).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals(Store.USER_1, ILoginService.getIntance().getLoginUserId());
		assertEquals("13800000000", SharedPreferencesUtil.getInstance().getAccount());
		assertEquals("", SharedPreferencesUtil.getInstance().getPassword());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndKeepsTheGuestsSession() throws Exception {
		// The session is read before the attempt, so it can be shown unchanged after the failure.
		String guest = SharedPreferencesUtil.getInstance().getSession();
		LoginActivity screen = logIn("13800000000", "654321");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		// A failed login keeps the screen open.
		assertFalse(screen.isFinishing());
		assertEquals(guest, SharedPreferencesUtil.getInstance().getSession());
	}

	@Test
	public void theAppsStartGaveTheUserTheSessionOfANewAnonymousAccount() {
		String userId = ILoginService.getIntance().getLoginUserId();
		// The anonymous user from start-up must exist in the stub server's store, must differ from
		// the seeded user, and must be the kept anonymous id.
		assertNotNull(StubServer.store().user(userId));
		assertNotEquals(Store.USER_1, userId);
		assertEquals(userId, SharedPreferencesUtil.getInstance().getAnonymousUserId());
		assertTrue(SharedPreferencesUtil.getInstance().getSession().contains(userId));
		assertFalse(ILoginService.getIntance().isUserLogin());
		// its password does not come from the account
		String account = SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout();
		// Checks that the kept password is not a prefix of the account. An empty password would
		// also fail here, because every string starts with the empty string.
		assertFalse(account.startsWith(SharedPreferencesUtil.getInstance().getAnonymousRegisterPass()));
	}
}
