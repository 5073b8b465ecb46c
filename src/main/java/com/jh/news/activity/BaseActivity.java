/*
 * Base activity shared by the app's screens, built on BaseCollectActivity, that removes the title
 * bar and supplies common helpers. A single toast field and the isPaused flag work together so
 * that only one toast shows at a time and none appear while the screen is paused. It also keeps
 * one progress dialog, builds NewsDialog and NewsTTSDialog prompts for exiting, network loss and
 * text-to-speech setup, and toggles full screen.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.news.Common;
import com.jh.news.R;

public class BaseActivity extends BaseCollectActivity{
	/**
	 * Holds the one progress dialog this activity shows; it is null whenever none is open.
	 */
	private android.app.ProgressDialog progressDialog;
	private boolean	isPaused	= false;
	/**
	 * Last toast shown, kept so that the next toast or onPause can cancel it.
	 */
	private Toast	toast;
	@Override
	public 	void init() {
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before content is set, so subclasses must call
		// setContentView after this super.onCreate call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Blocks new toasts until the next onResume. Cancelling the current toast keeps it from
		// lingering over the next screen.
		isPaused = true;
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the pause flag on restart as well as on resume, so toasts are allowed again as
		// soon as the screen is visible.
		isPaused = false;
	}

	/**
	 * from 当前的activity class 短时间的toast
	 * 
	 * @param msg
	 */
	public void showToastShort(String msg) {
		// While paused the message is dropped without any notice. Otherwise the previous toast is
		// cancelled first, so a quick series of calls shows only the latest message.
		if (isPaused != true) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * from 当前的activity class 长时间的toast
	 * 
	 * @param msg
	 */
	public void showToastLong(String msg) {
		// Same rules as showToastShort, but with the long display duration.
		if (isPaused != true) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * 网络异常提示
	 */
	public void showNetError() {
		showToastShort(getString(R.string.web_error));
	}

	/**
	 * 提示短时间toast
	 * 
	 * @param msg
	 */
	@Override
	public void showToast(String msg) {
		showToastShort(msg);
	}

	/**
	 * 退出确认框，左键关闭当前页面，右键取消
	 * 
	 * @param context
	 */
	public void showExitDialog(Context context) {
		// Left button closes this activity, right button only closes the dialog.
		final NewsDialog dialog = new NewsDialog(context, getString(R.string.exit_app),true);
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A failure to dismiss is printed, and finish still runs.
				try {
					dialog.dismiss();					
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// A failure to show the dialog is printed rather than thrown to the caller.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转页面
	 * 
	 * @param classname
	 */
	public void show(Class classname) {
		// Starts the given activity class with an explicit intent and no extras.
		Intent intent = new Intent();
		intent.setClass(this, classname);
		startActivity(intent);
	}

	/**
	 * 显示数据获取dialog
	 * 
	 * @param title
	 */
	protected void showProgressDialog(String title, String message) {
		// Skipped while finishing. While one is shown, later calls do not change its title or
		// message; closeProgressDialog lets the next call show a new one.
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new android.app.ProgressDialog(this);
				progressDialog.setTitle(title);
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		}
	}

	/**
	 * 关闭数据获取dialog
	 */
	protected void closeProgressDialog() {
		// Setting the field back to null is what lets the next showProgressDialog call create and
		// show a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 网络判断
	 * 
	 * @return
	 */
	public boolean checkNewWork(boolean isshow) {
		// Returns the connection state either way; the settings prompt appears only when the
		// device is offline and isshow is true.
		boolean isConnect = Common.isNetworkAvailable(this);
		if (!isConnect && isshow) {
			// 显示设定网络界面
			showNetWorkDialog();
		}
		return isConnect;
	}
	
	/**
	 * 网络判断,用于文章内容的时候，特殊使用
	 * @param isshow
	 * @param activity
	 * @param isreaded(false时点击取消会关闭activity)
	 * @return
	 */
	public boolean checkNewsContentNewWork(boolean isshow,Activity activity,boolean isreaded){
		// Same check as checkNewWork, but the prompt can also close the passed activity when the
		// user cancels.
		boolean isConnect = Common.isNetworkAvailable(this);
		if (!isConnect && isshow) {
			//显示设定网络界面
			showNewsContentNetWorkDialog(activity,isreaded);
		}
		return isConnect;
	}
	
	/**
	 * Left button opens the system settings screen. Right button dismisses the dialog and, when
	 * isreaded is false, finishes the given activity, which may differ from this one.
	 */
	public void showNewsContentNetWorkDialog(final Activity activity,final boolean isreaded){
		final NewsDialog dialog = new NewsDialog(BaseActivity.this, getString(R.string.web_ungeilivable),true);
		dialog.setLeftMsg(getString(R.string.setting));
		dialog.setRightMsg(getString(R.string.cancel));
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
				dialog.dismiss();
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(!isreaded)
					activity.finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * Network prompt whose cancel button only closes the dialog and leaves the activity open.
	 */
	public void showNetWorkDialog() {
		final NewsDialog dialog = new NewsDialog(BaseActivity.this, getString(R.string.web_ungeilivable),true);
		dialog.setLeftMsg(getString(R.string.setting));
		dialog.setRightMsg(getString(R.string.cancel));
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
				dialog.dismiss();
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void showNotSupportTTSDialog(){
		final NewsTTSDialog dialog = new NewsTTSDialog(BaseActivity.this,true);
		dialog.setLeftMsg(getString(R.string.setting));
		dialog.setRightMsg(getString(R.string.cancel));
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// If starting the TTS settings action throws, for example when no activity handles
				// it, the general system settings screen opens instead.
				try {
					BaseActivity.this.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
				} catch (Exception e) {
					BaseActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 设置为全屏方式
	 */
	protected void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 取消全屏方式
	 */
	protected void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the full-screen bit and keeps every other window flag; FLAG_LAYOUT_NO_LIMITS
		// is also cleared on the next line.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	// 将输入框的光标置于文本的末端
	public void setEditTextCursorLocation(EditText editText) {
		CharSequence text = editText.getText();
		// An EditText's text is normally Editable, which is Spannable. For the text "abc" the
		// cursor goes to index 3, after the last character.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
}
