package com.jh.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.common.CoreTestSupport;
import com.jh.common.app.application.JHApplication;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubserver.StubRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J19 account: logout, and the password change. */
@RunWith(StubRunner.class)
@Config(application = JHApplication.class)
public class AccountSafeActivityTest {

	@Test
	public void logoutEndsTheLoginAndTheAppGoesOnAsTheGuest() throws Exception {
		StubServer.ensureStarted();
		Application app = CoreTestSupport.freshApp();
		final List<Integer> broadcasts = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getIntExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, 0));
			}
		}, new IntentFilter(LoginActivity.LOGIN_BROADCAST));
		// the app starts as a guest, then the user logs in as the login screen does
		String guest = ILoginService.getIntance().getLoginUserId();
		ILoginService.getIntance().login(app, "13800000000", "123456");
		SharedPreferencesUtil.getInstance().saveLoginTag(true);
		SharedPreferencesUtil.getInstance().saveAccount("13800000000");

		final AccountSafeActivity screen = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		assertEquals("13800000000", ((TextView) screen.findViewById(R.id.account_safe_phone)).getText().toString());
		screen.findViewById(R.id.logout).performClick();
		CoreTestSupport.waitFor(() -> screen.isFinishing());

		assertEquals(Integer.valueOf(4), broadcasts.get(broadcasts.size() - 1));
		assertFalse(ILoginService.getIntance().isUserLogin());
		assertEquals("", SharedPreferencesUtil.getInstance().getSession());
		assertEquals(guest, ILoginService.getIntance().getLoginUserId());
	}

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
		StubServer.ensureStarted();
		Application app = CoreTestSupport.freshApp();
		ILoginService.getIntance().login(app, "13900000000", "654321");
		SharedPreferencesUtil.getInstance().saveAccount("13900000000");
		AccountSafeActivity screen = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		try {
			changePassword(screen, "000000", "abc123");
			CoreTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			changePassword(screen, "654321", "abc123");
			CoreTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
			assertEquals("abc123", SharedPreferencesUtil.getInstance().getPassword());
		} finally {
			UpdatePassword back = new UpdatePassword();
			back.setAccount("13900000000");
			back.setOldPassword("abc123");
			back.setNewPassword("654321");
			ILoginService.getIntance().updatePassword(back);
		}
	}
}
