/*
 * Login screen. It checks the typed account and password, runs the login through ILoginService
 * inside a BaseActivityTask, and treats a non-empty user id as success. On success it returns
 * RESULT_CODE, finishes, sends the login broadcast and stores the credentials through
 * SharedPreferencesUtil. onCreate must call init() before it reads the intent and preferences,
 * because init looks up the fields and checkbox that onCreate then fills. The "forcelogin" extra
 * decides whether the back controls close the screen, or whether the back key needs a second press
 * within 800 ms to exit the app.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.otherapp.App360ShowView;
import com.jh.common.test.R;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;

public class LoginActivity extends BaseCollectActivity {

    /**
     * Passed to setResult only after a login with a non-empty user id, so the caller can tell a
     * completed login from a plain back-out.
     */
    public static final Integer RESULT_CODE = 2000;

    public static final String LOGIN_BROADCAST = "com.jh.login.broadcast";

    public static final String LOGIN_BROADCAST_CONTENT = "login_content";

    private EditText account_et;

    private EditText password_et;

    private CheckBox rememberPassword; // 保存登录名称CheckBox

    private SettingConfigDao configDao;

    private String loginAccout;

    private String loginPass;

    /**
     * Read from the "forcelogin" extra in onCreate. It stays false when there is no intent, no
     * extras or no such key, and then the back buttons and back key close the screen normally.
     */
    private boolean forceLogin;// 是否强制登陆

    private boolean inBackPressed;

    /**
     * Time of the last warned back press under forced login, in currentTimeMillis milliseconds. It
     * starts at 0, so the first press always shows the warning rather than exiting.
     */
    private long firstTime;

    private Context mContext;

    private ImageView mobile_360_assistance;

    /**
     * Cache filled by getDefaultNewsId. It stays null while the asset yields nothing, so every
     * later call reads the asset again.
     */
    private static String defaultNewsId = null;

    /**
     * Both fields are trimmed, then checked in order, and only the first failing rule shows a
     * toast: empty account, empty password, account length not 11, password under 6 or over 16.
     * Example: account "12345" with password "abc" stops at the length-11 rule, so no password
     * toast appears.
     */
    private void loadApp() {
        final String account = account_et.getText().toString().trim();
        final String pass = password_et.getText().toString().trim();
        if (account.length() <= 0) {
            BaseToast.getInstance(getApplicationContext(), "账号不能为空").show();
        } else if (pass.length() <= 0) {
            BaseToast.getInstance(getApplicationContext(), "密码不能为空").show();
        } else if (account.length() > 0 && account.length() != 11) {
            BaseToast.getInstance(getApplicationContext(), "账号必须是手机号").show();
        } else if (pass.length() > 0 && pass.length() < 6) {
            BaseToast.getInstance(getApplicationContext(), "密码长度不能少于6位").show();
        } else if (pass.length() > 16) {
            BaseToast.getInstance(getApplicationContext(), "密码长度不能多于16位").show();
        } else {
            // doTask performs the login. success() then reads the stored user id instead of
            // relying on the task finishing, so an empty id is still reported as "登录失败" and the
            // screen stays open.
            BaseActivityTask task = new BaseActivityTask(this, "请稍后，正在登录.....") {

                @Override
                public void doTask() throws JHException {
                    System.out.println("界面正式登录");
                    // account and pass are the trimmed, validated values captured as finals above;
                    // mContext was set in onCreate.
                    ILoginService.getIntance().login(LoginActivity.this.mContext, account, pass);
                }

                @Override
                public void fail(String errorMessage) {
                    super.fail(errorMessage);
                    System.out.println("登录失败了" + errorMessage);
                }

                @Override
                public void success() {
                    super.success();
                    LoginActivity.this.hideLoading();
                    String userId = ILoginService.getIntance().getLoginUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        Toast.makeText(LoginActivity.this.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        onLoginSuccess();
                    } else {
                        Toast.makeText(LoginActivity.this.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }

                // Result and finish() come first, then the broadcast and persistence. finish()
                // only schedules the teardown, so the remaining steps still run in this call.
                private void onLoginSuccess() {
                    LoginActivity.this.setResult(RESULT_CODE.intValue());
                    System.out.println("返回 onLoginSuccess  finish");
                    LoginActivity.this.finish();

                    ILoginService.getIntance().sendBroadCast(AppSystem.getInstance().getContext(), 1);
                    SharedPreferencesUtil.getInstance().saveLoginTag(true);

                    System.out.println("正式登录 用户ID" + ILoginService.getIntance().getLoginUserId());
                    // 保存用户账号 与密码到本地；
                    if (ILoginService.getIntance().getLoginUserId().equals(
                            SharedPreferencesUtil.getInstance().getAnonymousUserId())) {
                        // getLoginUserId() is non-empty here because success() checked it. When it
                        // matches the stored anonymous user, the anonymous account, password and
                        // id are blanked, so that identity is no longer kept separately.
                        SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount("");
                        SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass("");
                        SharedPreferencesUtil.getInstance().saveAnonymousUserId("");
                    }
                    // Account and password are stored whatever the remember checkbox says. The
                    // checkbox only decides, in onCreate, whether the stored password is put into
                    // the field.
                    SharedPreferencesUtil.getInstance().saveAccount(account);
                    SharedPreferencesUtil.getInstance().savePassword(pass);
                    System.out.println("正式登录用户名：" + ILoginService.getIntance().getAccount());
                }

            };
            excuteTask(task);
        }
    }

    // 将登陆按钮的触发都放到这个类里面进行处理
    View.OnClickListener onClickListener = new View.OnClickListener() {
        // One listener serves every button and branches on the view id, so each click runs one
        // branch. Under forced login the back buttons only toast "请先登录" and keep the screen open.
        public void onClick(View v) {
            // 返回按钮监听
            if (v.getId() == R.id.menu_config_back || v.getId() == R.id.menu_config_back_imagebutton) {
                if (forceLogin) {// 强制登陆按后退键，返回提示
                    showToast("请先登录");
                } else {// 后退按钮监听，退出此activity
                    System.out.println("返回 finish");
                    finish();
                }
            }
            // 注册按钮监听
            if (v.getId() == R.id.menu_config_confirm) {
                // Register opens RegistActivity without finishing this screen, so returning from
                // it lands back here.
                Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                startActivity(intent);
            }

            // 登录按钮监听
            if (v.getId() == R.id.load_buttong) {
                loadApp();

            }
            // 忘记密码
            if (v.getId() == R.id.forget_password) {
                Intent forgetpass = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(forgetpass);
            }

        }
    };

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Only one back control stays visible. If the layout shows the text Button and it has
        // text, the image button is hidden; with empty text, the image button replaces it. If the
        // Button is already hidden, both keep their layout visibility.
        Button backButton = (Button) findViewById(R.id.menu_config_back);
        backButton.setOnClickListener(onClickListener);
        ImageButton im_backButton = (ImageButton) findViewById(R.id.menu_config_back_imagebutton);
        im_backButton.setOnClickListener(onClickListener);
        if (backButton.getVisibility() == ImageButton.VISIBLE) {
            if (backButton.getText().length() > 0) {
                backButton.setVisibility(ImageButton.VISIBLE);
                im_backButton.setVisibility(ImageButton.GONE);
            } else {
                im_backButton.setVisibility(ImageButton.VISIBLE);
                backButton.setVisibility(ImageButton.GONE);
            }
        }

        Button confirmButton = (Button) findViewById(R.id.menu_config_confirm);
        confirmButton.setOnClickListener(onClickListener);

        Button loadButton = (Button) findViewById(R.id.load_buttong);
        loadButton.setOnClickListener(onClickListener);

        rememberPassword = (CheckBox) findViewById(R.id.logincheckbox);

        // Each change is saved at once through configDao. configDao is created in onCreate after
        // init, and the setChecked calls there come after it, so the listener never runs before
        // configDao exists.
        rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDao.saveRememberPass(isChecked);
            }
        });

        TextView forgotpassword = (TextView) findViewById(R.id.forget_password);
        forgotpassword.setOnClickListener(onClickListener);

        account_et = (EditText) findViewById(R.id.load_account);
        account_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the account also empties the password, so a shown password is not left
                // beside a different account. password_et is assigned below, but this callback
                // only fires on later edits.
                if (s != null && s.length() == 0) {
                    password_et.setText("");
                }
            }
        });

        password_et = (EditText) findViewById(R.id.load_password);

        // Puts focus on the register button, so the text fields are not the ones asked for focus
        // when the screen opens.
        confirmButton.requestFocus();

    }

    /**
     * 截获所有按键的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Under forced login the first back press only warns, and a second within 800 ms calls
        // makeExitException. Presses at 5000 and 5600 differ by 600, so the second exits. At 5000
        // and 6000 the gap is 1000, so it warns again and resets firstTime. Both branches consume
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断按键返回键，并进行统一处理
            // 用户在此界面强制登陆
            if (forceLogin) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 800) {// 判断将要退出程序是否在短时间内 800
                    showToast("请先登录,再按一次退出程序...");
                    firstTime = secondTime;// 更新firstTime
                    return true;
                } else {
                    System.out.println("system.exit0");
                    ((PublicApplication) getApplication()).makeExitException();
                    return true;
                }
            } else {// 用户可以在此界面取消强制登陆
                System.out.println("no force login");
                return super.onKeyDown(keyCode, event);// 可以正常执行后退功能
            }
        } else {
            System.out.println("no back press");
            return super.onKeyDown(keyCode, event);// 处理默认事件
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), since init finds every view by id.
        setContentView(R.layout.login);
        System.out.println("login oncreate");
        this.mContext = LoginActivity.this;

        // init() runs before the fields are filled below, because it is where account_et,
        // password_et and rememberPassword are assigned.
        init();

        // 读取前一个Activity传入的是否强制登录标记
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            forceLogin = bundle.getBoolean("forcelogin");
        }

        // 读取设置的记住密码的参数
        configDao = new SettingConfigDao(LoginActivity.this);
        // 在页面中显示存储的帐号密码
        loginAccout = SharedPreferencesUtil.getInstance().getAccount();
        loginPass = SharedPreferencesUtil.getInstance().getPassword();
        // The stored account is always shown. The stored password is shown only when
        // getRememberPass() is true, and the checkbox is set to match, which also saves the same
        // value back through its listener.
        account_et.setText(loginAccout);
        if (configDao.getRememberPass()) { // 设置是否记住密码复选框
            password_et.setText(loginPass);
            rememberPassword.setChecked(true);
        } else {
            password_et.setText("");
            rememberPassword.setChecked(false);
        }

        mobile_360_assistance = (ImageView) findViewById(R.id.mobile_360_assistance);
        // 如果支持360AppStore(Little) 并且 没有默认展示的newsId
        if (App360ShowView.check360AppStore() && !existDefaultNewsId()) {
            // The icon shows only when check360AppStore() is true and no default newsId exists. If
            // either condition fails, it is hidden.
            mobile_360_assistance.setVisibility(View.VISIBLE);
        } else {
            mobile_360_assistance.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("login onStart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("login onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        System.out.println("login onresume");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("login onSaveInstanceState");
        // The typed text is kept under loginAccount and loginPass. onRestoreInstanceState runs
        // after onCreate, so these values replace what onCreate loaded from preferences.
        outState.putString("loginAccount", account_et.getText().toString());
        outState.putString("loginPass", password_et.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        System.out.println("login onRestoreInstanceState");
        loginAccout = savedInstanceState.getString("loginAccount");
        loginPass = savedInstanceState.getString("loginPass");
        account_et.setText(loginAccout);
        password_et.setText(loginPass);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        System.out.println("login ondestroy");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        System.out.println("login onrestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        System.out.println("login onStop");
        super.onStop();
    }

    @Override
    public void finish() {
        System.out.println("login finish");
        super.finish();
    }

    /**
     * Reads newsId from defaultNewsId.xml in assets only while the cache is empty. A non-empty
     * value is cached in the static field for the life of the process; an empty or null read
     * returns null.
     */
    @SuppressWarnings("rawtypes")
    public static String getDefaultNewsId() {
        if (TextUtils.isEmpty(defaultNewsId)) {
            String newsId = AppSystem.getInstance().readXMLFromAssets("defaultNewsId.xml", "newsId");
            if (TextUtils.isEmpty(newsId)) {
                return null;
            } else {
                defaultNewsId = newsId;
                return defaultNewsId;
            }
        } else {
            return defaultNewsId;
        }
    }

    /**
     * True once getDefaultNewsId finds a value. Until then each call reads the asset again.
     */
    @SuppressWarnings("rawtypes")
    public static boolean existDefaultNewsId() {
        return getDefaultNewsId() != null;
    }
}
