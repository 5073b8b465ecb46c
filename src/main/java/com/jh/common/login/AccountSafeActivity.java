/*
 * init wires three buttons to one shared listener and shows a fixed mask, never the stored
 * password. The password change and the logout both run their server call in
 * BaseActivityTask.doTask, signal failure by throwing a JHException with the user's message, and
 * show their toast in success. The dialog's input checks run before any task, so bad input never
 * reaches the server. Stored password and account data change only after the server call has
 * returned without throwing.
 */
package com.jh.common.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO.ReturnInfo;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;
import com.jh.exception.JHException;

/**
 * 账号安全: shows the account, changes its password and logs out. A logout ends the session
 * and sends the login broadcast for a logout (4), after which the app goes on as a guest.
 */
public class AccountSafeActivity extends BaseCollectActivity {

	/** login_content of the login broadcast for a logout. */
	private static final int LOGOUT = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_safe);
		init();
	}

	@Override
	public void init() {
		// All three buttons share one listener, which tells them apart by view id.
		findViewById(R.id.account_safe_back).setOnClickListener(onClickListener);
		findViewById(R.id.changePassword).setOnClickListener(onClickListener);
		findViewById(R.id.logout).setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.account_safe_phone)).setText(SharedPreferencesUtil.getInstance().getAccount());
		((TextView) findViewById(R.id.account_safe_password)).setText("******");
	}

	/**
	 * A field initializer, so it already exists when onCreate calls init.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.account_safe_back) {
				finish();
			} else if (v.getId() == R.id.changePassword) {
				showChangePassword();
			} else if (v.getId() == R.id.logout) {
				logout();
			}
		}
	};

	private void showChangePassword() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_password_view);
		// Found on the dialog, not the activity, because they live in the dialog's layout; they
		// are read only when sure is pressed.
		final EditText oldPassword = (EditText) dialog.findViewById(R.id.et_password_old);
		final EditText newPassword = (EditText) dialog.findViewById(R.id.et_password_new);
		final EditText surePassword = (EditText) dialog.findViewById(R.id.et_password_sure);
		dialog.findViewById(R.id.Account_security_but_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both new entries are trimmed before they are compared, so surrounding spaces are
				// neither part of the password nor a mismatch.
				String newText = newPassword.getText().toString().trim();
				// A true result from validatePasswordFormat is what shows the length message and
				// stops here; only false lets the change go on.
				if (ILoginService.getIntance().validatePasswordFormat(newText)) {
					showToast("密码长度应为6到16位");
				} else if (!newText.equals(surePassword.getText().toString().trim())) {
					showToast("两次输入的新密码不一致");
				} else {
					dialog.dismiss();
					// The old password is not checked locally; only the server judges it.
					changePassword(oldPassword.getText().toString().trim(), newText);
				}
			}
		});
		dialog.show();
	}

	private void changePassword(final String oldPassword, final String newPassword) {
		excuteTask(new BaseActivityTask(this, "正在修改密码...") {
			@Override
			public void doTask() throws JHException {
				UpdatePassword update = new UpdatePassword();
				// The account comes from preferences and the user id from the login service; both
				// are read on the task's thread when it runs.
				update.setAccount(SharedPreferencesUtil.getInstance().getAccount());
				update.setUserId(ILoginService.getIntance().getLoginUserId());
				update.setOldPassword(oldPassword);
				update.setNewPassword(newPassword);
				ReturnInfo info = ILoginService.getIntance().updatePassword(update);
				// A null answer and a refusal both become a JHException; a refusal keeps the
				// server's message.
				if (info == null) {
					throw new JHException("修改密码失败");
				}
				if (!info.isIsSuccess()) {
					throw new JHException(info.getMessage());
				}
				// Saved only after the server confirms, so a failed change leaves the stored
				// password as it was.
				SharedPreferencesUtil.getInstance().savePassword(newPassword);
			}

			@Override
			public void success() {
				super.success();
				showToast("密码修改成功");
			}
		});
	}

	private void logout() {
		excuteTask(new BaseActivityTask(this, "正在退出...") {
			@Override
			public void doTask() throws JHException {
				ILoginService service = ILoginService.getIntance();
				try {
					service.privateLogout(service.getAccount());
				} catch (UnInitiateException e) {
					// An uninitialised context becomes the logout_fail message, and the local
					// steps below are skipped, so the user stays logged in locally.
					throw new JHException(getString(R.string.logout_fail));
				}
				// Local logout runs only after the server call returned without throwing.
				service.setIsUserLogin(false);
				service.clearLoginPassword();
				SharedPreferencesUtil.getInstance().doClearAccount();
			}

			@Override
			public void success() {
				super.success();
				showToast(getString(R.string.logout_success));
				// Sent after the local state has been cleared, so receivers already see the user
				// as logged out.
				ILoginService.getIntance().sendBroadCast(AppSystem.getInstance().getContext(), LOGOUT);
				finish();
			}
		});
	}
}
