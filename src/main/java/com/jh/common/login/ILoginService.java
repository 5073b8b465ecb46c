/*
 * Signs users in against a remote user service and keeps the resulting session in step across
 * memory, local preferences and other apps. One process-wide instance is filled lazily from
 * SharedPreferencesUtil. login posts credentials, gives the raw response to ContextDTO, runs
 * CheckAndBind, records collection data, and then persists and shares the session. validateLogin
 * restores a stored session, or logs in with a remembered anonymous or formal account, or
 * registers a new anonymous one. The remaining calls (password change, update check, behaviour
 * upload, logoff, app binding) mostly take their HTTP client from ContextDTO.getWebClient, which
 * throws UnInitiateException until a session context exists.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.UnicodeUtil;
import com.jh.common.bean.CheckAppDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ContextDTO.ReturnInfo;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.common.bean.LogOutInfo;
import com.jh.common.bean.ModifyPassword;
import com.jh.common.bean.RecordUserDTO;
import com.jh.common.bean.RedUpdateVersion;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.collect.BehaviourAppInfoDTO;
import com.jh.common.collect.BehaviourEquipmentInfoDTO;
import com.jh.common.collect.BehaviourRecordDTOList;
import com.jh.common.collect.BehaviourSessionDTO;
import com.jh.common.collect.BehaviourUserInfoDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.protocal.BindAppDTO;
import com.jh.common.login.protocal.CheckAppLegitimateDTO;
import com.jh.common.login.protocal.CheckAppResultDTO;
import com.jh.common.login.protocal.LoginDTO;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.exception.JHException;
import com.jh.net.JHConnectionException;
import com.jh.net.JHHttpClient;
import com.jh.net.JHIOException;
import com.jh.net.JHPermissionException;
import com.jh.util.Base64Util;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;
import com.jh.util.GzipUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录服务接口
 */
public class ILoginService {

    /**
     * Most request URLs are built as this address plus "/" plus one of the path names below plus
     * "/" plus the operation. The setters replace it process-wide, and requests read it at call
     * time, so a change affects only later calls.
     */
    private static String address = "http://cbc.service.example/";// 服务地址
    /**
     * Used only by collectUserInfoService, together with packageAddress.
     */
    private static String address1 = "http://brc.service.example/";// 采集地址
    /**
     * Path for the behaviour-record upload under address1.
     */
    private static String packageAddress = "Jinher.AMP.BRC.SV.BehaviourManagerSV.svc";// 采集包名
    /**
     * Path for user operations: login, anonymous registration, password change and logoff.
     */
    private static String packageAddress1 = "Jinher.AMP.CBC.SV.UserSV.svc";// 用户包名
    /**
     * Path for the app update check.
     */
    private static String packageAddress2 = "Jinher.AMP.App.BP.AppManagerBP.svc";// 应用包名

    public static String getPackageAddress() {
        return packageAddress;
    }

    public static void setPackageAddress(String packageAddresstr) {
        packageAddress = packageAddresstr;
    }

    public static String getPackageAddress1() {
        return packageAddress1;
    }

    public static void setPackageAddress1(String packageAddresstr1) {
        packageAddress1 = packageAddresstr1;
    }

    public static String getPackageAddress2() {
        return packageAddress2;
    }

    public static void setPackageAddress2(String packageAddresstr2) {
        packageAddress2 = packageAddresstr2;
    }

    public static String getAddress() {
        return address;
    }

    public static void setAddress(String addresspath) {
        address = addresspath;
    }

    public static String getAddress1() {
        return address1;
    }

    public static void setAddress1(String address1path) {
        address1 = address1path;
    }

    /**
     * Created eagerly, but its fields stay empty until getIntance loads them; several methods
     * reach state through service, which is this same object.
     */
    private static ILoginService service = new ILoginService();
    /**
     * Set by getIntance from AppSystem and replaced by the context passed to each login call;
     * getDeviceId and collection use whichever was set last.
     */
    private Context context;
    /**
     * Only used when non-null: while it is null, sharedAppLogin does nothing and shareLoginInfo
     * pushes nothing.
     */
    private ISharedLoginService sharedLogin;
    /**
     * Formal account pair, loaded from preferences and replaced by a successful formal login, a
     * password change or a shared login; updateLocalStorage writes it back.
     */
    private String account;
    private String password;

    /**
     * Anonymous pair, generated by anonymousRegister and reset to "" when registration or
     * validation fails.
     */
    private String anonymous_account;// 匿名账号
    private String anonymous_password;// 匿名密码

    /**
     * The null context acts as the "not loaded" flag, so the preference values are read only once
     * per process; later changes to preferences are seen only through the methods of this class.
     */
    public static ILoginService getIntance() {
        if (service.context == null) {
            synchronized (service) {
                if (service.context == null) {
                    SharedPreferencesUtil su = SharedPreferencesUtil.getInstance();
                    service.context = AppSystem.getInstance().getContext();
                    service.account = su.getAccount();
                    service.password = su.getPassword();
                    service.anonymous_account = su.getAnonymousRegisterAccout();
                    service.anonymous_password = su.getAnonymousRegisterPass();
                }
            }
        }
        return service;
    }

    /**
     * 登录
     *
     * @param userName 用户名
     * @param password 用户密码
     */
    public String login(Context context, String userName, String password, boolean isAn) {
        // Later getDeviceId and collection calls run against this context instead of the
        // application one.
        this.context = context;
        // --1、组合请求网络地址和请求参数
        String serviceUrl = getAddress() + "/" + getPackageAddress1() + "/Login";

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setUserName(userName);
        loginDTO.setPassword(password);

        // --2、构建http请求，并返回信息串
        JHHttpClient client = new JHHttpClient();
        // Timeouts are in milliseconds: 20 s to connect, 30 s to read.
        client.setConnectTimeout(20 * 1000);
        client.setReadTimeout(30 * 1000);

        String result;
        try {
            // Only JHIOException is caught and rethrown as "登录失败"; anything else thrown by request
            // reaches the caller unchanged.
            result = client.request(serviceUrl, GsonUtil.format(loginDTO));
        } catch (JHIOException e1) {
            throw new JHException("登录失败");
        }

        // --3、解析信息串为对象
        ReturnInfo returnInfo = GsonUtil.parseMessage(result, ReturnInfo.class);
        // When the server reports failure, its message becomes the exception text and nothing is
        // stored.
        if (returnInfo.isIsSuccess()) {
            try {
                System.out.println("登录 setContext");
                // saveUserLoginInfo reads the session id and user id from ContextDTO, so
                // setContext has to run first. Because collection runs before the credential
                // fields below are assigned, it records the account held before this call.
                ContextDTO.setContext(result);
                CheckAndBind.getInstance().checkApp();
                CheckAndBind.getInstance().bindApp();

                // 登录成功保存用户登录信息
                saveUserLoginInfo();
            } catch (UnsupportedEncodingException e) {
                // An encoding failure while loading the session is reported with the same generic
                // login error.
                e.printStackTrace();
                throw new JHException("登录失败");
            }
        } else {
            throw new JHException(returnInfo.getMessage());
        }
        // ----需要判断服务端是否返回错误
        if (!ContextDTO.hasContextError()) {
            // -----保存返回信息
            if (isAn) {
                // isAn chooses which pair of fields is overwritten. The other pair keeps its
                // values, and updateLocalStorage then writes both pairs.
                this.anonymous_account = userName;
                this.anonymous_password = password;
            } else {
                this.account = userName;
                this.password = password;
            }

            // The argument is not read. updateUserSession persists ContextDTO's string and both
            // credential pairs, then notifies MessageCenter and the shared service. Its failures
            // are only logged, so login still returns normally.
            updateUserSession(result);
        }

        // The value returned is the session string held by ContextDTO. If a context error was
        // flagged, nothing is persisted, but the string is still returned.
        return ContextDTO.getOriginString();
    }

    /**
     * Shortcut for a formal login, which stores the credentials in account and password.
     */
    public String login(Context context, String userName, String password) {
        return login(context, userName, password, false);
    }

    /**
     * 是否已经登录
     */
    public boolean isUserLogin() {
        // Reads the stored tag written by setIsUserLogin. saveUserLoginInfo and shareLoginInfo use
        // it to tell a formal user (true) from an anonymous one.
        return SharedPreferencesUtil.getInstance().isLogin();
    }

    /**
     * 获取登录用户标识
     */
    public String getLoginUserId() {
        // Both getters read ContextDTO, so they reflect the last setContext call, not the fields
        // of this object.
        return ContextDTO.getUserId();
    }

    /**
     * 获取登录用户名
     */
    public String getLoginUserName() {
        return ContextDTO.getUserName();
    }

    /**
     * 保存用户的session
     */
    private boolean updateUserSession(String sessionString) {
        // Any exception, including one from MessageCenter or the shared service, is logged under
        // "LoginService" and turned into false.
        try {
            System.out.println("updateUserSession 登录setcontext");

            // Local storage is written before sharing, so the stored session is in place even if
            // sharing fails.
            updateLocalStorage();
            shareLoginInfo();// 共享数据
            return true;
        } catch (Exception e) {
            Log.d("LoginService", e.getMessage());
            return false;
        }
    }

    /**
     * 保存登录用户信息
     */
    private void saveUserLoginInfo() {
        // 采集开关为开时，采集数据
        if (CollectConfig.isUserDataCollectionEnabled()) {
            // Runs only when collection is enabled. It builds one session record from app, device
            // and user data and stores it in the local database through DBCollectOperation;
            // nothing is sent here.
            BehaviourAppInfoDTO appinfo = new BehaviourAppInfoDTO();
            appinfo.setAppId(AppSystem.getInstance().getAppId());
            appinfo.setAppVersion(AppSystem.getInstance().getVersionCode());
            appinfo.setAppSource(AppSystem.getInstance().getAppSource());

            BehaviourEquipmentInfoDTO equipmentInfo = new BehaviourEquipmentInfoDTO();
            equipmentInfo.setEquipmentModels(Build.MODEL);
            equipmentInfo.setEquipmentOS("android");
            equipmentInfo.setEquipmentOSVersion(Build.VERSION.RELEASE);
            // getDeviceId yields "" when the device reports no id.
            equipmentInfo.setEquipmentSer(getDeviceId());

            BehaviourUserInfoDTO userInfo = new BehaviourUserInfoDTO();
            userInfo.setSessionId(ContextDTO.getCurrentSessionId());
            userInfo.setUserId(ContextDTO.getUserId());
            // 用户登录类型 1：匿名用户 2：登录用户
            userInfo.setUserType(isUserLogin() ? "2" : "1");
            //如果是正式账号，切换到正式帐号
            if (TextUtils.isEmpty(account)) {
                // Falls back to the anonymous account when the formal account is null or empty.
                userInfo.setIUAccount(anonymous_account);
            } else {
                userInfo.setIUAccount(account);
            }

            BehaviourSessionDTO session = new BehaviourSessionDTO();
            session.setAppInfo(appinfo);
            session.setEquipmentInfo(equipmentInfo);
            session.setSessionType(0);
            session.setUserInfo(userInfo);

            // Uses the instance context, which is the one last passed to login.
            DBCollectOperation.getInstance(context).saveLoginInfo(session);
        }
    }


    /**
     * 保存session信息到本地
     */
    private void updateLocalStorage() {
        // 更新到本地文件
        SharedPreferencesUtil su = SharedPreferencesUtil.getInstance();
        // --保存匿名账号信息
        su.saveAnonymousRegisterAccount(anonymous_account);
        // All four values are written each time, even when empty or null, so the stored
        // credentials always mirror the fields.
        su.saveAnonymousRegisterPass(anonymous_password);
        // ---保存登录账号信息
        su.saveAccount(account);
        // The session saved next is ContextDTO's original string, which is the one login returns.
        su.savePassword(password);
        // ----1、保存session
        su.saveSession(ContextDTO.getOriginString());
    }

    /**
     * 用户登录信息校验
     *
     * @throws UnInitiateException
     */
    public synchronized void validateLogin() throws UnInitiateException {
        // The method is synchronized on the instance, so two threads cannot run the registration
        // branch at the same time.
        System.out.println("校验~~~~~~~");

        try {
            String sessionString = SharedPreferencesUtil.getInstance().getSession();
            // An empty stored session means a login is needed. The order is: remembered anonymous
            // pair, then formal pair, then a new registration. The length > 1 test treats a
            // one-character value as absent.
            if (TextUtils.isEmpty(sessionString)) {
                // 1、如果匿名注册帐号存在，使用匿名注册帐号登录
                if (anonymous_account.length() > 1 && anonymous_password.length() > 1) {
                    System.out.println("校验 有匿名账号 匿名登录 ");
                    login(context, anonymous_account, anonymous_password, true);
                } else {
                    // 2、匿名帐号不存在，如果正式帐号存在，使用正式帐号登录
                    if (account.length() > 1 && password.length() > 1) {
                        System.out.println("校验 有正式账号 正式登录");
                        login(context, account, password);
                    } else {
                        // 3、如果没有登陆账号，则使用匿名注册的方法获取匿名验证信息
                        String annoStr = anonymousRegister();
                        if (!annoStr.equalsIgnoreCase("") && annoStr.contains("true")) {
                            System.out.println("校验匿名注册成功。。匿名登录");
                            login(context, anonymous_account, anonymous_password, true);
                            // ContextDTO.getUserId here is the id from the login just performed.
                            saveAnnoInfo(ContextDTO.getUserId(), anonymous_account, anonymous_password);
                            //注册匿名之后发送登录消息
                            getIntance().sendBroadCast(context, 3);
                        } else {
                            // On failure, only the stored values are blanked. The fields keep the
                            // generated pair unless the request itself threw.
                            saveAnnoInfo("", "", "");
                        }
                    }
                }
            } else {
                // A stored session is restored without any network call, then written back and
                // shared again.
                ContextDTO.setContext(sessionString);
                updateUserSession(sessionString);
            }

        } catch (Exception e) {
            // A failure in any branch clears the anonymous fields in memory but not in
            // preferences. It is rethrown as a bare UnInitiateException, and the cause is only
            // printed.
            System.out.println("匿名出问题了。");
            anonymous_account = "";
            anonymous_password = "";
            e.printStackTrace();
            throw new UnInitiateException();
        }

    }
    /**
     * 保存匿名注册信息到本地
     * */
    private void saveAnnoInfo(String userId, String anonymous_account, String anonymous_password) {
        // Writes to preferences only; the in-memory anonymous fields are left as they are.
        SharedPreferencesUtil.getInstance().saveAnonymousUserId(userId);
        SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount(anonymous_account);
        SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass(anonymous_password);
    }

    /**
     * 匿名注册
     */
    public String anonymousRegister() {
        // The account is the device id, "_" and a GUID, so it begins with "_" when there is no
        // device id. The password is the first 16 characters of a second GUID with its hyphens
        // removed.
        anonymous_account = getDeviceId() + "_" + GUID.getGUID();
        anonymous_password = GUID.getGUID().replace("-", "").substring(0, 16);// 随机16位

        // --组合请求网络地址和请求参数
        String serviceUrl = getAddress() + "/" + getPackageAddress1() + "/AnonymousRegister";
        // The body is built by string concatenation rather than through GsonUtil, so the generated
        // values are inserted unescaped.
        String requestJson = "{\"anonymousUserDTO\":{\"Account\":\"" + anonymous_account + "\",\"Password\":\"" + anonymous_password + "\"}}";

        // --构建http请求，并返回信息串
        JHHttpClient client = new JHHttpClient();
        // 15 s to connect, 45 s to read.
        client.setConnectTimeout(15 * 1000);
        client.setReadTimeout(45 * 1000);

        try {
            // Returns the raw response. Callers test it for "true" and may parse it as
            // AnonymousReturnInfo.
            return client.request(serviceUrl, requestJson);

        } catch (JHException e1) {
            // On JHException the new pair is discarded and the same exception is rethrown; other
            // failures leave the generated values in place.
            anonymous_account = "";
            anonymous_password = "";
            e1.printStackTrace();
            throw e1;
        }
    }

    /**
     * 实体
     */
    public static class AnonymousReturnInfo {
        private boolean IsSuccess;
        private String Message;
        private String StatusCode;
        private String UserId;

        public boolean isIsSuccess() {
            return this.IsSuccess;
        }

        public void setIsSuccess(boolean IsSuccess) {
            this.IsSuccess = IsSuccess;
        }

        public String getMessage() {
            return this.Message;
        }

        public void setMessage(String Message) {
            this.Message = Message;
        }

        public String getStatusCode() {
            return this.StatusCode;
        }

        public void setStatusCode(String StatusCode) {
            this.StatusCode = StatusCode;
        }

        public String getUserId() {
            return this.UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }
    }

    /**
     * 共享登录
     */
    public void sharedAppLogin(SharedLoginListener listener) {
        // With no shared service connected the listener is never called, so callers must not wait
        // on it in that case.
        if (service.sharedLogin != null) {
            loginOnServiceConnected(listener);
        }
    }

    private void loginOnServiceConnected(SharedLoginListener listener) {
        try {
            // Account and password are replaced before the session is checked, so even an empty
            // shared session overwrites the formal pair.
            String session = service.sharedLogin.getSharedSession();
            account = service.sharedLogin.getAccount();
            password = service.sharedLogin.getPassword();
            if (!TextUtils.isEmpty(session)) {
                // The fetched session is not given to ContextDTO here. updateUserSession persists
                // what ContextDTO already holds, and the fetched string reaches only the listener.
                updateUserSession(session);
                listener.onSharedLoginComplete(true, session);
            } else {
                listener.onSharedLoginComplete(false, null);
            }
        } catch (Exception e) {
            // Any failure, including RemoteException, is reported as false with a null session.
            listener.onSharedLoginComplete(false, null);
            e.printStackTrace();
        }

    }

    /**
     * 共享登录信息
     */
    private void shareLoginInfo() {
        // 用户登录成功后告知MessageCenter
        MessageCenter.changeUser(context);
        // MessageCenter is told on every call. The session is pushed only when the config allows
        // it and the login tag is true, so anonymous sessions are not shared.
        if (LoginConfig.isBroadcastAfterLogin() && isUserLogin()) {
            if (service.sharedLogin != null) {
                try {
                    service.sharedLogin.setSharedSession(ContextDTO.getOriginString(), false);
                    service.sharedLogin.setAccount(account);
                    service.sharedLogin.setPassword(password);
                } catch (RemoteException e) {
                    // Printed only; if a later setter fails, the values already pushed stay in the
                    // shared service.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新密码
     */
    public ReturnInfo updatePassword(UpdatePassword update) {
        String serviceUrl = getAddress() + "/" + getPackageAddress1() + "/ChangePwd";
        String resultMsg;
        ModifyPassword modifyPassword = new ModifyPassword();
        modifyPassword.setAccount(update.getAccount());
        modifyPassword.setUserId(update.getUserId());
        modifyPassword.setNewPwd(update.getNewPassword());
        modifyPassword.setOldPwd(update.getOldPassword());
        JHHttpClient client = null;
        try {
            // Password change needs an existing session context; without one, the call fails with
            // JHPermissionException.
            client = ContextDTO.getWebClient();
        } catch (UnInitiateException e1) {
            e1.printStackTrace();
            throw new JHPermissionException();
        }
        // 30 s to connect, 90 s to read; errors from request propagate to the caller.
        client.setConnectTimeout(30 * 1000);
        client.setReadTimeout(90 * 1000);
        resultMsg = client.request(serviceUrl, GsonUtil.format(modifyPassword));
        ReturnInfo info = GsonUtil.parseMessage(resultMsg, ReturnInfo.class);
        // New credentials are cached in memory only on reported success. They reach preferences
        // the next time updateLocalStorage runs.
        if (info != null && info.isIsSuccess()) {
            this.account = update.getAccount();
            this.password = update.getNewPassword();
        }
        return info;
    }

    /**
     * 用户注销请求
     */
    public void logout(String iuAccount) {
        // 1、组合请求网络地址和请求参数
        String serviceUrl = getAddress() + getPackageAddress1() + "/Logoff";

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setUserName(iuAccount);

        try {
            ContextDTO.getWebClient();
        } catch (UnInitiateException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 检测此应用是否更新
     */
    public RedUpdateVersion updateVersionService(String curAppid, String curVersion) {

        //1、组合请求网络地址和请求参数
        String serviceUrl = getAddress() + "/" + getPackageAddress2() + "/CheckUpdateApp";

        CheckAppDTO checkAppDTO = new CheckAppDTO();
        checkAppDTO.setAppId(curAppid);
        checkAppDTO.setCurrentVersion(curVersion);
        checkAppDTO.setHostType(String.valueOf(1));
        //2、构建http请求，并返回信息串
        JHHttpClient client = null;
        try {
            // Returns null rather than throwing, both when there is no session context and when
            // the request fails, so callers must handle null.
            client = ContextDTO.getWebClient();
        } catch (UnInitiateException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            // 30 s to connect, 90 s to read.
            client.setConnectTimeout(30 * 1000);
            client.setReadTimeout(90 * 1000);

            String result = client.request(serviceUrl, GsonUtil.format(checkAppDTO));
            return GsonUtil.parseMessage(result, RedUpdateVersion.class);
        } catch (JHConnectionException e) {
            e.printStackTrace();
        } catch (JHException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 用户数据采集Service服务
     */
    public void collectUserInfoService() {

        //1、组合请求网络地址和请求参数
        String serviceUrl = getAddress1() + "/" + getPackageAddress() + "/RecordUserLogin";

        BehaviourSessionDTO behaviourSessionDTO = new BehaviourSessionDTO();
        BehaviourSessionDTO behaviourSessionDTO2 = new BehaviourSessionDTO();
        List<BehaviourSessionDTO> behaviourSessionDTOList = new ArrayList<BehaviourSessionDTO>();
        behaviourSessionDTOList.add(behaviourSessionDTO);
        behaviourSessionDTOList.add(behaviourSessionDTO2);

        BehaviourRecordDTOList behaviourRecordDTOList = new BehaviourRecordDTOList();
        behaviourRecordDTOList.setBehaviourSessionDTO(behaviourSessionDTOList);
        String operation = GsonUtil.format(behaviourRecordDTOList);

        // 数据压缩
        String operationString4Base64 = null;
        try {
            // The JSON is turned into bytes with the platform default charset, gzip-compressed and
            // Base64-encoded. If this fails, the field is sent as null.
            operationString4Base64 = Base64Util.encode(GzipUtil.compress(operation.getBytes()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RecordUserDTO recordUserBehaviourDTO = new RecordUserDTO();
        recordUserBehaviourDTO.setBehaviourSessions(operationString4Base64);

        //2、构建http请求，并返回信息串
        JHHttpClient client = null;
        try {
            // Without a session context the upload is silently skipped. Request errors are
            // printed, and the response is ignored.
            client = ContextDTO.getWebClient();
        } catch (UnInitiateException e1) {
            e1.printStackTrace();
            return;
        }

        try {
            client.setConnectTimeout(30 * 1000);
            client.setReadTimeout(90 * 1000);

            client.request(serviceUrl, GsonUtil.format(recordUserBehaviourDTO));
        } catch (JHConnectionException e) {
            e.printStackTrace();
        } catch (JHException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses a fixed URL and a fresh client instead of getWebClient, so it works before login. The
     * Gson body passes through UnicodeUtil.fromUnicode before sending. The result is null on any
     * exception.
     */
    public CheckAppResultDTO checkAppLegitimacy(Context context, String appPackageId,
                                                 String accessToken, String refreshToken, String clientFinger) {
        CheckAppResultDTO resultDTO = null;
        try {
            String serviceUrl = "http://cbc.service.example/Jinher.AMP.App.SV.AppManagerSV.svc/IsAppPackageValidate";

            CheckAppLegitimateDTO bindAppDTO = new CheckAppLegitimateDTO();
            bindAppDTO.setAppPackageId(appPackageId);
            bindAppDTO.setAccessToken(accessToken);
            bindAppDTO.setClientFinger(clientFinger);
            bindAppDTO.setRefreshToken(refreshToken);
            // --2、构建http请求，并返回信息串
            JHHttpClient client = new JHHttpClient();
            client.setConnectTimeout(20 * 1000);
            client.setReadTimeout(30 * 1000);

            String bindstr = UnicodeUtil.fromUnicode(GsonUtil.format(bindAppDTO));

            String result = client.request(serviceUrl, bindstr);
            System.out.println("2222222222222");
            System.out.println("result:" + result);
            resultDTO = GsonUtil.parseMessage(result,
                    CheckAppResultDTO.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultDTO;
    }


    /**
     * Uses the session client, so without a context it fails. That failure, like every other here,
     * is only printed, and the response is ignored.
     */
    public void bindAppToUsers(Context context, String appId, String userId) {
        try {
            String serviceUrl = "http://app.service.example/Jinher.AMP.App.BP.UserAppBP.svc/UserBindApp";

            BindAppDTO bindAppDTO = new BindAppDTO();
            bindAppDTO.setAppId(appId);
            bindAppDTO.setUserId(userId);
            // --2、构建http请求，并返回信息串
            JHHttpClient client = ContextDTO.getWebClient();
            client.setConnectTimeout(20 * 1000);
            client.setReadTimeout(30 * 1000);

            client.request(serviceUrl, GsonUtil.format(bindAppDTO));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备的IMEI
     */
    private String getDeviceId() {
        // Needs the instance context to be set. On Android this call also requires the phone-state
        // permission. A null id becomes "".
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId() == null ? "" : tm.getDeviceId();
    }

    /**
     * 发送广播
     */
    public void sendBroadCast(Context context, int type) {
        // Local broadcast whose "login_content" extra carries the type. This class sends 3 after
        // anonymous registration in validateLogin and 2 for logout in reAnonymousLogin.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        Intent intent = new Intent("com.jh.login.broadcast");
        intent.putExtra("login_content", type);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 重新匿名
     * */
    public void reAnonymousLogin(Context context) {
        // With isLogout false, neither the logout broadcast nor the forced login screen happens.
        reAnonymousLogin(context, false);
    }

    /**
     * 重新匿名： 类似 注册成功后的匿名登录
     * */
    public void reAnonymousLogin(final Context context, final boolean isLogout) {
        // The work runs in doTask through BaseExcutor, and the outcome is handled in success or
        // fail. The fields carry the registration result between them.
        BaseTask baseTask = new BaseTask() {
            String annoStr = null;
            boolean reg = false;

            @Override
            public void doTask() throws JHException {
                // Reads the stored anonymous pair, not the in-memory fields. If preferences were
                // blanked by saveAnnoInfo, this path registers again.
                String name = SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout();
                String pwd = SharedPreferencesUtil.getInstance().getAnonymousRegisterPass();
                //1.匿名账号登录
                if(name.length() > 1 && pwd.length() > 1){
                    System.out.println("注销后 直接 匿名登录 ");
                    getIntance().login(context, name, pwd, true);
                }else{
                    //2.匿名注册
                    System.out.println("注销后  匿名注册 ");
                    // Marks the registration path so that success saves the new anonymous
                    // identity.
                    reg = true;
                    annoStr = getIntance().anonymousRegister();
                    if (!annoStr.equalsIgnoreCase("") && annoStr.contains("true")) {
                        // anonymousRegister filled the fields of the singleton, which is the
                        // object these fields belong to, so the login uses the new pair.
                        getIntance().login(context, anonymous_account, anonymous_password, true);
                    }
                }
            }

            @Override
            public void success() {
                if(reg){
                    // Repeats the "true" test from doTask and parses the response only to get the
                    // user id to store.
                    if (!annoStr.equalsIgnoreCase("") && annoStr.contains("true")) {
                        AnonymousReturnInfo info = GsonUtil.parseMessage(annoStr, AnonymousReturnInfo.class);
                        saveAnnoInfo(info.getUserId(), anonymous_account, anonymous_password);
                    } else {
                        saveAnnoInfo("", "", "");
                        // On logout, the login screen is forced only when registration failed; a
                        // successful path just broadcasts.
                        if(isLogout){//注销的 只在匿名注册失败的时候去登录。
                            System.out.println("success _匿名 注册 失败 并去登录");
                            gotoLogin(context);
                        }

                    }
                }
                // Type 2 is sent on every successful logout run, whichever path was taken.
                if(isLogout){
                    System.out.println("发送注销广播");
                    getIntance().sendBroadCast(context, 2);
                }

                super.success();
            }

            @Override
            public void fail(String errorMessage) {
                // A failed logout run both broadcasts and forces the login screen; other failures
                // go only to super.
                if(isLogout){
                    System.out.println("发送注销广播，并去登录");
                    getIntance().sendBroadCast(context, 2);
                    gotoLogin(context);
                }
                super.fail(errorMessage);
            }
            private void gotoLogin(Context context){
                Intent intent = new Intent();
                intent.putExtra("forcelogin", true);// 强制登录
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, com.jh.common.login.LoginActivity.class);
                context.startActivity(intent);
            }
        };
        BaseExcutor excutor = new BaseExcutor(baseTask);
        excutor.execute(null);
    }

    /**
     * 用户注销请求
     *
     * @param iuAccount 注销的账号
     */
    public void privateLogout(String iuAccount) throws UnInitiateException, JHException {
        // 1、组合请求网络地址和请求参数
        String serviceUrl = getAddress() + getPackageAddress1() + "/Logoff";

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setUserName(iuAccount);
        // Throws UnInitiateException without a session context, and request errors propagate. Only
        // after the request returns is the stored session blanked; ContextDTO and the login tag
        // are left untouched.
        JHHttpClient client = ContextDTO.getWebClient();
        client.setConnectTimeout(30 * 1000);
        client.setReadTimeout(90 * 1000);

        //2、构建http请求，并返回信息串
        String logoutinfo = client.request(serviceUrl, GsonUtil.format(loginDTO));
        LogOutInfo info = GsonUtil.parseMessage(logoutinfo, LogOutInfo.class);

        // 3、清除session
        SharedPreferencesUtil.getInstance().saveSession("");
    }

    public void clearSession(){
        SharedPreferencesUtil.getInstance().doClearSession();
    }

    public void clearLoginAccount(){
        // Clears preferences only. The account field keeps its value, and the next
        // updateLocalStorage writes it back. The same holds for clearLoginPassword.
        SharedPreferencesUtil.getInstance().saveAccount("");
    }

    public void clearLoginPassword(){
        SharedPreferencesUtil.getInstance().savePassword("");
    }

    /**
     * 设置用户登录状态值
     *
     * @param isLogin 是否登录
     */
    public void setIsUserLogin(boolean isLogin) {
        SharedPreferencesUtil.getInstance().saveLoginTag(isLogin);
    }

    /**
     * 验证密码格式是否正确
     *
     * @param password 待验证密码
     * @return true为格式错误，false为格式正确
     */
    public boolean validatePasswordFormat(String password) {
        // Example: "12345" (5 chars) gives true, "123456" gives false, 17 chars gives true, and
        // null or "" gives true.
        boolean beRange = true;
        if (TextUtils.isEmpty(password) || password.length() < 6
                || password.length() > 16) {
            beRange = true;
        } else {
            beRange = false;
        }
        return beRange;
    }

    public String getAccount() {
        // Returns the user name from the current session, not the account field. getPassword, by
        // contrast, returns the in-memory field.
        return ContextDTO.getUserName();
    }

    public String getPassword() {
        return password;
    }

    public String getLastUserId(){
        // Returns "" when no session is stored. Otherwise the id is read from ContextDTO after
        // getContextDTO is called on the parsed stored session.
        String orignStr = SharedPreferencesUtil.getInstance().getSession();
        String userId = "";
        if(orignStr != null && !orignStr.equals("")){
            ReturnInfo returnInfo = GsonUtil.parseMessage(orignStr, ReturnInfo.class);
            returnInfo.getContextDTO();
            userId = ContextDTO.getUserId();
        }
        return  userId;
    }
}
