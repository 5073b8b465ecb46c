/*
 * Collects an organisation's application (unit name, contact, phone, address, remark) and posts it
 * as JSON to a web service. onCreate binds the fields and then attaches MaxnumTextWatcher length
 * limits to each of them. Tapping submit copies the trimmed text into string fields, canApply
 * checks the three required ones, and apply builds an ApplyCompanyInfoDTO and sends it on
 * NewsApplication's thread pool. The worker reports back only through handler messages, and the
 * handler shows a toast, closes the screen, or opens the network dialog.
 */
package com.jh.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.MaxnumTextWatcher;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.net.NoNetWorkException;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.model.ApplyCompanyInfoDTO;
import com.jh.news.model.ApplyInfo;
import com.jh.util.GsonUtil;

public class ApplyInfoActivity extends BaseActivity implements OnClickListener {
	private EditText companyNameEditText;
	private Button appBtn;
	private EditText applicantEditText;
	private EditText phoneEditText;
	private EditText addressEditText;
	private EditText externalEditText;
	private String companyName;
	private String applicant;
	private String phoneString;
	private String addressString;
	private String exInfoString;
	/**
	 * Matches strings made only of ASCII letters, digits and CJK ideographs in U+4E00–U+9FA5. The
	 * * also accepts the empty string; for example "北京Co1" matches, while "A-B" fails because of
	 * the hyphen.
	 */
	private String match = "^[a-zA-Z0-9\u4E00-\u9FA5]*";
	private ApplyCompanyInfoDTO companyDTO;
	/**
	 * Message codes sent from the worker thread to handler: 0 means success, 1 means failure, and
	 * 2 means no network.
	 */
	protected static final int RETURN_SUCCESS = 0;
	protected static final int RETURN_FAIL = 1;
	protected static final int RETURN_FAIL_NO_NET = 2;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_setting);
		context = this;
		initView();
		// Has to follow initView, because the watchers attach to fields that initView assigns.
		applyInfoCollection();
	}

	private void applyInfoCollection() {
		applyComNameInfoCollection();
		applyNameInfoCollection();
		applyAddressInfoCollection();
		applyExInfoCollection();
		applyPhoneInfoCollection();
	}

	/**
	 * 申请电话收集并限制其最大输入字符 
	 */
	private void applyPhoneInfoCollection() {
		// Caps phone input at 20 characters. The other limits are 50 for unit name and address, 10
		// for the applicant and 500 for the remark.
		phoneEditText.addTextChangedListener(new MaxnumTextWatcher(20, context));
	}

	/**
	 * 备注收集并限制其最大输入字符 
	 */
	private void applyExInfoCollection() {
		externalEditText.addTextChangedListener(new MaxnumTextWatcher(500, context));
	}

	/**
	 * 申请地址收集并限制其最大输入字符 
	 */
	private void applyAddressInfoCollection() {
		addressEditText.addTextChangedListener(new MaxnumTextWatcher(50, context));
	}

	/**
	 * 申请人收集并限制其最大输入字符 
	 */
	private void applyNameInfoCollection() {
		applicantEditText.addTextChangedListener(new MaxnumTextWatcher(10, context));
	}

	/**
	 * 单位名称收集并限制其最大输入字符 
	 */
	private void applyComNameInfoCollection() {
		companyNameEditText.addTextChangedListener(new MaxnumTextWatcher(50, context));
	}

	private void initView() {
		companyNameEditText = (EditText) findViewById(R.id.apply_setting_account_name);
		applicantEditText = (EditText) findViewById(R.id.apply_setting_account_com_name);
		phoneEditText = (EditText) findViewById(R.id.apply_setting_account_phone);
		addressEditText = (EditText) findViewById(R.id.apply_setting_account_address);
		externalEditText = (EditText) findViewById(R.id.apply_setting_account_ex_info);
		appBtn = (Button) findViewById(R.id.apply_setting_account_bt);
		appBtn.setOnClickListener(this);
		Button menu = (Button) findViewById(R.id.include_nav_button_return);
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.include_nav_textview_title);
		title.setText("申请信息");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.apply_setting_account_bt) {
			// The trimmed values are stored in fields so that canApply and the background runnable
			// read the same snapshot taken at the moment of the tap.
			companyName = companyNameEditText.getText().toString().trim();
			applicant = applicantEditText.getText().toString().trim();
			phoneString = phoneEditText.getText().toString().trim();
			addressString = addressEditText.getText().toString().trim();
			exInfoString = externalEditText.getText().toString().trim();
			if (canApply()) {
				apply();
			}
		}
	}

	private void apply() {
		companyDTO = new ApplyCompanyInfoDTO();
		companyDTO.setCompanyAddress(addressString);
		companyDTO.setCompanyContract(applicant);
		companyDTO.setCompanyName(companyName);
		companyDTO.setCompanyPhone(phoneString);
		companyDTO.setRemark(exInfoString);
		// The button stays disabled while a request is pending. Every failure path re-enables it,
		// and success closes the screen, so repeated taps cannot send the same application twice.
		appBtn.setClickable(false);
		NewsApplication.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					JHHttpClient mHttpClient = ContextDTO.getWebClient();
					ApplyInfo applyInfo = new ApplyInfo();
					applyInfo.setDto(companyDTO);
					// The DTO is wrapped in ApplyInfo, and the JSON of that wrapper becomes the
					// request body.
					String json = GsonUtil.format(applyInfo);
					String url = "http://news.example/Sample.News.SV.EnterpriseManagerSV.svc/Enterprise/ApplyPapaer";
					String msg = mHttpClient.request(url, json);
					// The reply is parsed as a Boolean. A null result throws when it is unboxed in
					// the if below, lands in the last catch, and is reported as RETURN_FAIL.
					Boolean data = GsonUtil.parseMessage(msg, Boolean.class);
					if (data) {
						handler.sendEmptyMessage(RETURN_SUCCESS);
					} else {
						appBtn.setClickable(true);
						handler.sendEmptyMessage(RETURN_FAIL);
					}
				} catch (ContextDTO.UnInitiateException e) {
					appBtn.setClickable(true);
					e.printStackTrace();
					handler.sendEmptyMessage(RETURN_FAIL);
				}catch (NoNetWorkException e) {
					appBtn.setClickable(true);
					e.printStackTrace();
					handler.sendEmptyMessage(RETURN_FAIL_NO_NET);
				} catch (Exception e) {
					appBtn.setClickable(true);
					handler.sendEmptyMessage(RETURN_FAIL);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there, where toasts and finish are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == RETURN_SUCCESS) {
				showToastShort("申请成功！");
				finish();
			} else if (msg.what == RETURN_FAIL) {
				showToastShort("申请失败，请稍后再试...");
			} else if (msg.what == RETURN_FAIL_NO_NET) {
				showNewsContentNetWorkDialog(ApplyInfoActivity.this, true);
			}
		};
	};

	/**
	 * Returns true only when unit name, applicant and address all satisfy match; for example, an
	 * address containing a space gives false.
	 */
	private boolean hasAbNormalChar() {
		return companyName.matches(match) && applicant.matches(match) && addressString.matches(match);
	}

	/**
	 * Returns true when any of the three required fields is empty, the same test canApply makes
	 * but without showing messages.
	 */
	private boolean hasApplyInfo() {
		return TextUtils.isEmpty(companyName) || TextUtils.isEmpty(applicant) || TextUtils.isEmpty(phoneString);
	}

	/**
	 * Checks the fields in order and reports only the first empty one: if both unit name and phone
	 * are blank, only the unit name message appears. Address and remark are optional.
	 */
	private boolean canApply() {
		boolean isSendMessageCursor = false;
		if (TextUtils.isEmpty(companyName)) {
			showToast("单位名称不能为空!");
		} else if (TextUtils.isEmpty(applicant)) {
			showToast("联系人不能为空!");
		} else if (TextUtils.isEmpty(phoneString)) {
			showToast("联系电话不能为空!");
		} else {
			isSendMessageCursor = true;
		}

		return isSendMessageCursor;
	}

}
