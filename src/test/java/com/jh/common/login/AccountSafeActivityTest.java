/*
 * Tests the account screen in three cases: logout after a login, logout with no anonymous account
 * kept, and a password change that must be refused when the current password is wrong. Each case
 * logs in through TestApp.login, builds AccountSafeActivity and presses its buttons. It then reads
 * the login service and the shared preferences. The password case sets the old password back at
 * the end.
 */
package com.jh.common.login;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.test.R;
import com.jh.news.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J19 account: logout, and the password change. */
@RunWith(StubRunner.class)
public class AccountSafeActivityTest {

	@Test
	public void logoutEndsTheLoginAndTheAppGoesOnAsTheGuest() throws Exception {
		final List<Integer> broadcasts = new ArrayList<Integer>();
		// Records the content extra of every login broadcast, or 0 if the extra is absent.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getIntExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, 0));
			}
		}, new IntentFilter(LoginActivity.LOGIN_BROADCAST));
		// the app starts as a guest, then the user logs in as the login screen does
		String guest = ILoginService.getIntance().getLoginUserId();
		// The guest id is read before this login, so the end of the case can show that logout
		// returns to the same guest.
		TestApp.login("13800000000", "123456");

		final AccountSafeActivity screen = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		assertEquals("13800000000", ((TextView) screen.findViewById(R.id.account_safe_phone)).getText().toString());
		screen.findViewById(R.id.logout).performClick();
		waitFor(() -> screen.isFinishing());

		// Only the last broadcast is checked, because the login may have sent one earlier; logout
		// sends 4.
		assertEquals(Integer.valueOf(4), broadcasts.get(broadcasts.size() - 1));
		assertFalse(ILoginService.getIntance().isUserLogin());
		assertEquals("", SharedPreferencesUtil.getInstance().getSession());
		assertEquals(guest, ILoginService.getIntance().getLoginUserId());
	}

	/** Without a kept anonymous account, the guest after a logout is a newly registered one with a session. */
	@Test
	public void withoutAKeptAnonymousAccountTheLogoutRegistersAndLogsInANewGuest() throws Exception {
		TestApp.login("13800000000", "123456");
		final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
		// With the anonymous account, password and user id cleared, logout has no kept guest to
		// fall back to.
		prefs.saveAnonymousRegisterAccount("");
		prefs.saveAnonymousRegisterPass("");
		prefs.saveAnonymousUserId("");
		final AccountSafeActivity screen = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		screen.findViewById(R.id.logout).performClick();
		waitFor(() -> screen.isFinishing());

		ILoginService.getIntance().reAnonymousLogin(RuntimeEnvironment.getApplication()); // as the main screen's LogoutReceiver does
		// The anonymous id is saved asynchronously, and a non-empty value marks the new
		// registration as done.
		waitFor(() -> !prefs.getAnonymousUserId().isEmpty());
		assertTrue(ContextDTO.contextInit());
		assertTrue(prefs.getSession().contains(prefs.getAnonymousUserId()));
	}

	/**
	 * Opens the change dialog, enters the old password, enters the new one in both the new and
	 * confirm fields, and confirms. It reads the latest dialog, so it relies on the click showing
	 * the dialog at once.
	 */
	private static void changePassword(AccountSafeActivity screen, String current, String next) {
		screen.findViewById(R.id.changePassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_password_old)).setText(current);
		((EditText) dialog.findViewById(R.id.et_password_new)).setText(next);
		((EditText) dialog.findViewById(R.id.et_password_sure)).setText(next);
		dialog.findViewById(R.id.sure).performClick();
	}

	@Test
	public void thePasswordChangesOnlyWhenTheCurrentOneIsRight() throws Exception {
		TestApp.login("13900000000", "654321");
		AccountSafeActivity screen = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		try {
			changePassword(screen, "000000", "abc123");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
			// After the refusal, the login service still reports the password used to log in.
			assertEquals("654321", ILoginService.getIntance().getPassword());
			// Clearing the toast record makes the next wait see only the second attempt's toast,
			// not the refusal that is still on record.
			ShadowToast.reset();
			changePassword(screen, "654321", "abc123");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
			assertEquals("abc123", SharedPreferencesUtil.getInstance().getPassword());
		} finally {
			// This runs whatever the assertions did, and changes the password back to the one the
			// account logs in with.
			UpdatePassword back = new UpdatePassword();
			back.setAccount("13900000000");
			back.setOldPassword("abc123");
			back.setNewPassword("654321");
			ILoginService.getIntance().updatePassword(back);
		}
	}
}
