/*
 * Registration screen. The user types a password and accepts the agreement, and the password is
 * then sent as an SMS to a message-center number that SMCenterService fetches on every onResume
 * and SharedPreferencesUtil stores. The send button is enabled only while the agreement is checked
 * and the trimmed password is 6 to 16 characters; both the checkbox listener and the text watcher
 * re-check this. SendReceiver, registered in init and unregistered in onDestroy, handles the
 * SMS_SEND_ACTIOIN broadcast and finishes the screen when the send result is RESULT_OK.
 */
package com.jh.common.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;
import com.jh.exception.JHException;

public class RegistActivity extends BaseCollectActivity {
    /**
     * 短信平台注册中心
     */
    public static final String REGITER_CENTER = "1069000000000000";

    TextView account_regg;

    private Button sendButton;
    /**
     * Text color the layout gives the send button, read before the first graying. unnormalColor
     * holds the color for the disabled state.
     */
    private int normalColor;
    private int unnormalColor;
    private EditText registerPassword;
    private CheckBox agreementCheckBox;
    /**
     * Set in doTask from requestRegSMSCode and saved as the message-center code in success().
     */
    private String requestNumber;
    /**
     * The same action strings build the PendingIntents and the receiver's filter, so they must
     * match for onReceive to fire.
     */
    private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    SendReceiver send_success_receiver;
    private SendReceiver receiv_success_receiver;

    SpannableString sp;

    /**
     * 点击方法 监听
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // 后退按钮监听
            if (v.getId() == R.id.register_back || v.getId() == R.id.register_back_imagebutton) {
                finish();
            }
            if (v.getId() == R.id.register_send) {

                // The password is sent untrimmed, although the enable rule trims it. Example: "
                // abcdef  " has trimmed length 6, so the button is enabled and the text is sent
                // with its spaces.
                String password = registerPassword.getText().toString();
                Intent itSend = new Intent(SMS_SEND_ACTIOIN);
                Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);

                // 创建PendingIntent
                PendingIntent mSendPI = PendingIntent.getBroadcast(RegistActivity.this, 0, itSend, 0);
                // Both PendingIntents use request code 0 and no flags. The send one broadcasts
                // SMS_SEND_ACTIOIN, and SendReceiver reads the send outcome from it with
                // getResultCode().
                PendingIntent mDeliverPI = PendingIntent.getBroadcast(RegistActivity.this, 0, itDeliver, 0);
                // 获取SmsManager
                SmsManager smsManager = SmsManager.getDefault();
                // The destination is the code saved by onResume's task. The message text is the
                // password, and the null service-center address leaves that choice to the platform
                // default.
                String smCenter = SharedPreferencesUtil.getInstance().getMessageCenterCode();
                // 发送信息
                smsManager.sendTextMessage(smCenter, null, password, mSendPI, mDeliverPI);
                BaseToast.getInstance(RegistActivity.this, "短信已经发送").show();
                // Clearing the field makes the text watcher see length 0 and gray the button, so
                // the same text cannot be sent again at once.
                registerPassword.setText("");

            }

        }
    };

    @Override
    public void init() {
        // Registers SendReceiver for SMS_SEND_ACTIOIN with the DEFAULT category added. onDestroy
        // unregisters it through the same field.
        IntentFilter send_success_filter = new IntentFilter(SMS_SEND_ACTIOIN);
        send_success_filter.addCategory(Intent.CATEGORY_DEFAULT);
        send_success_receiver = new SendReceiver();
        System.out.println("send_success_receiver注册了");
        registerReceiver(send_success_receiver, send_success_filter);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_security_registration);
        // 返回按钮
        Button registerBuck = (Button) findViewById(R.id.register_back);
        registerBuck.setOnClickListener(onClickListener);
        ImageButton im_backButton = (ImageButton) findViewById(R.id.register_back_imagebutton);
        im_backButton.setOnClickListener(onClickListener);
        // Same rule as the login screen: only one back control stays visible, picked by whether
        // the text Button has text.
        if (registerBuck.getVisibility() == ImageButton.VISIBLE) {
            if (registerBuck.getText().length() > 0) {
                registerBuck.setVisibility(ImageButton.VISIBLE);
                im_backButton.setVisibility(ImageButton.GONE);
            } else {
                im_backButton.setVisibility(ImageButton.VISIBLE);
                registerBuck.setVisibility(ImageButton.GONE);
            }
        }

        // 获取样式里面的关于发送按钮的灰色属性
        TypedValue outValue = new TypedValue();
        // Resolves the theme attribute to a color resource, which becomes the disabled text color.
        // The Color.GRAY comparison only logs.
        this.getTheme().resolveAttribute(R.attr.register_sendbutton_unclick_color, outValue, true);
        if (Color.GRAY == getResources().getColor(outValue.resourceId)) {
            System.out.println("gray");
        }
        unnormalColor = getResources().getColor(outValue.resourceId);

        // 发送按钮
        sendButton = (Button) findViewById(R.id.register_send);
        sendButton.setOnClickListener(onClickListener);
        // Read before setSendButtonToGray changes the color, so normalColor keeps the layout's
        // value.
        normalColor = sendButton.getCurrentTextColor();
        // The button starts disabled until both the agreement and the password length allow it.
        setSendButtonToGray();

        agreementCheckBox = (CheckBox) findViewById(R.id.agreement);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box enables sending only for a trimmed length of 6 to 16, so
                // checking it with a 5-character password keeps the button gray. Unchecking always
                // grays it.
                if (isChecked) {
                    sendButton.setTextColor(normalColor);
                    int len = registerPassword.getText().toString().trim().length();
                    if (len >= 6 && len <= 16) {
                        setSendButtonToNormal();
                    } else {
                        setSendButtonToGray();
                    }

                } else {
                    setSendButtonToGray();
                }
            }
        });

        account_regg = (TextView) findViewById(R.id.account_regg);
        sp = new SpannableString("我已经阅读并同意《示例移动应用使用协议》");
        // Indices 8 to 20 span the agreement title from 《 to 》, the end of this 20-character
        // string. The indices must be changed if the text changes.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 8, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        account_regg.setText(sp);
        /**
         * 点击查看协议
         */
        account_regg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 找到颜色Id
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 8, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Re-applies the same blue span and text, then opens UserLicenseAgreementActivity
                // on top of this screen.
                account_regg.setText(sp);
                // 跳转用户协议 New Activity
                Intent intent = new Intent();
                intent.setClass(RegistActivity.this, UserLicenseAgreementActivity.class);
                startActivity(intent);

            }
        });

        registerPassword = (EditText) findViewById(R.id.register_password);
        registerPassword.isFocusable();
        registerPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Outside 6 to 16 trimmed characters the button is always grayed. Inside that
                // range it is enabled only if the agreement is checked; otherwise it stays as it
                // was. Example: going from "abcdef" to "abcde" grays it.
                String password = s.toString().trim();
                if (password.length() >= 6 && password.length() <= 16) {
                    if (agreementCheckBox.isChecked()) {
                        setSendButtonToNormal();
                    }
                } else {
                    setSendButtonToGray();
                }

            }
        });

        // init() runs last, after all views are set up, to register the send receiver.
        init();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the message-center code is fetched again each time the screen
        // returns to the front.
        super.onResume();
        // 获取短信平台注册码
        BaseActivityTask task = new BaseActivityTask(this, null) {

            @Override
            public void doTask() throws JHException {
                SMCenterService sMCenterService = new SMCenterService();
                RegistActivity.this.requestNumber = sMCenterService.requestRegSMSCode();
            }

            @Override
            public void cancel() {
                super.cancel();
                RegistActivity.this.hideLoading();
            }

            @Override
            public void fail(String errorMessage) {
                super.fail(errorMessage);
                RegistActivity.this.hideLoading();
            }

            @Override
            public void success() {
                // The fetched code is saved before super.success(), so a send click afterwards
                // reads the new value from getMessageCenterCode().
                SharedPreferencesUtil.getInstance().saveMessageCenterCode(RegistActivity.this.requestNumber);
                super.success();
                RegistActivity.this.hideLoading();
            }
        };
        excuteTask(task);
        super.onResume();

    }

    /**
     * 设置发送按钮为灰色
     */
    private void setSendButtonToGray() {
        sendButton.setEnabled(false);
        sendButton.setTextColor(unnormalColor);
    }

    /**
     * 设置发送按钮为正常色
     */
    private void setSendButtonToNormal() {
        sendButton.setEnabled(true);
        sendButton.setTextColor(normalColor);
    }

    /**
     * 接受短信广播
     */
    public class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            System.out.println("onreceicer~~~~~~~~~");
            // Only SMS_SEND_ACTIOIN is handled. RESULT_OK toasts success and finishes the
            // activity; any other result code toasts failure and leaves the screen open for
            // another try.
            if (intent.getAction().equals(SMS_SEND_ACTIOIN)) {
                try {
                    switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        mMakeTextToast("发送成功", true);
                        finish();
                        break;
                    default:
                        mMakeTextToast("发送失败", true);
                        break;
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

        }
    }

    /**
     * isLong picks LENGTH_LONG or LENGTH_SHORT, with the activity as the toast context.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong == true) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // send_success_receiver is only set in init, so the null check covers a destroy that
        // happens before registration.
        if (send_success_receiver != null) {
            unregisterReceiver(send_success_receiver);
        }
        super.onDestroy();
    }
}
