/*
 * Runs the sign-in screen: account login with phone or e-mail and password, plus Taobao, Weibo and
 * WeChat sign-in, all ending in the same server callback that opens MainActivity. Account login
 * posts the edited fields at once. The third-party paths first get an identity from the provider
 * (a Session callback, an SsoHandler token followed by a Sina info lookup, or a WeChat code
 * delivered through EventBus and exchanged for a token and then user info) and then call
 * thirdLogin. Provider results and errors pass through mHandler on the main thread, which shows
 * toasts and closes the progress dialog, and each dialog shown queues a ten-second
 * MSG_CLOSE_DIALOG.
 */
package com.quavidex.btsmartlittedream.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.bean.EventBusMessage;
import com.quavidex.btsmartlittedream.bean.SinaInfo;
import com.quavidex.btsmartlittedream.bean.WechatAccessToken;
import com.quavidex.btsmartlittedream.bean.WechatInfo;
import com.quavidex.btsmartlittedream.callback.EditTextChangeListener;
import com.quavidex.btsmartlittedream.cloudhttp.Sina;
import com.quavidex.btsmartlittedream.cloudhttp.WeChat;
import com.quavidex.btsmartlittedream.cloudhttp.callback.StringCallback;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.music.TrackManager;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MD5Utils;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess", "unused"})
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    // Ten seconds, since sendEmptyMessageDelayed takes milliseconds; after this long
    // MSG_CLOSE_DIALOG closes whatever loading dialog is open.
    private static final int TIME_DELAY = 10000;// 超时关闭加载框时间

    @Bind(R.id.tv_title)
    TextView tvTitle; // 标题栏
    @Bind(R.id.tv_done)
    TextView tvDone; // 标题栏
    @Bind(R.id.edt_user)
    EditText edtUser; // 手机号 邮箱
    @Bind(R.id.edt_pwd)
    EditText edtPwd; // 密码
    @Bind(R.id.iv_pwd_switch)
    ImageView ivSwitch; // 密码开关

    // Captured from the fields only when tv_done is clicked; login reads them afterwards, so they
    // must be set first.
    private String mMobile; // 手机号或邮箱
    private String mPassword; // 密码

    // Codes handled by mHandler; they must stay distinct from the 40018 to 40023 codes the same
    // switch uses for Sina and WeChat results, or the cases would collide.
    private static final int MSG_CLOSE_DIALOG = 10000;// 关闭加载框
    private static final int MSG_NET_ERROR = 10101; // 网络错误
    private static final int MSG_SINA_LOGIN = 10102; // 新浪登录成功
    private static final int MSG_LOGIN_CANCEL = 10103;  // 取消
    private static final int MSG_LOGIN_UNSUPPORT = 10104;  // 不支持
    private static final int MSG_LOGIN_DENIED = 10105;  // 拒绝
    private static final int MSG_LOGIN_FAILED = 10106;  // 失败

    private Context mContext;
    private IWXAPI api; // 微信登录
    private ProgressDialog mProgressDialog; // 加载框
    // Kept so onActivityResult can forward the Weibo authorization result; null until weiboLogin
    // has run.
    private SsoHandler mSsoHandler; // 新浪登录
    // Written by the Weibo success callback and read later, when MSG_SINA_LOGIN fetches the user
    // info.
    Oauth2AccessToken oauth2AccessToken; // 新浪登录

    // Layout for BaseActivity to inflate; onCreate uses the bound views right after
    // super.onCreate, so they must be bound by then.
    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Paired with the unregister in onDestroy; getEventBus receives the WeChat outcomes and
        // the finish request.
        EventBus.getDefault().register(this);

        tvTitle.setText(R.string.login);
        // Starts disabled until the watchers see both fields non-empty.
        tvDone.setEnabled(false);
        edtUser.addTextChangedListener(getTextChangedListener());
        edtPwd.addTextChangedListener(getTextChangedListener());
        // The WeChat API object is created and registered here, before any wechatLogin click can
        // use api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 判断输入是否为空
     */
    @NonNull
    private EditTextChangeListener getTextChangedListener() {
        // Each field gets its own watcher, but both check both fields, so editing either
        // re-evaluates the button: user "a" with an empty password leaves it disabled and grey,
        // and typing "1" as the password enables it and turns it white.
        return new EditTextChangeListener() {
            @Override
            public void textChanged() {
                if (!TextUtils.isEmpty(edtUser.getText().toString())
                        && !TextUtils.isEmpty(edtPwd.getText().toString())) {
                    tvDone.setEnabled(true);
                    tvDone.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    tvDone.setEnabled(false);
                    tvDone.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                }
            }
        };
    }

    // One handler for all seven clickable views, chosen by view id.
    @OnClick({R.id.iv_pwd_switch, R.id.tv_forget, R.id.tv_regist, R.id.tv_done,
            R.id.iv_taobao, R.id.iv_wechat, R.id.iv_weibo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_pwd_switch:
                // 密码开关
                if (ivSwitch.isSelected()) {
                    ivSwitch.setSelected(false);
                    edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivSwitch.setSelected(true);
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so the selection is put
                // back at the end of the text.
                CharSequence text = edtPwd.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;

            case R.id.tv_forget:
                // 忘记密码
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                break;

            case R.id.tv_regist:
                // 注册
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;

            case R.id.tv_done:
                // 完成
                mMobile = edtUser.getText().toString();
                mPassword = edtPwd.getText().toString();
                // Rechecked here because the button's enabled state comes only from the watchers;
                // an empty field just returns without logging in.
                if (TextUtils.isEmpty(mMobile) || TextUtils.isEmpty(mPassword)) {
                    return;
                }
                login();
                break;

            case R.id.iv_taobao:
                // 淘宝登陆
                taobaoLogin();
                break;

            case R.id.iv_wechat:
                // 微信登陆
                wechatLogin();
                break;

            case R.id.iv_weibo:
                // 新浪登录
                weiboLogin();
                break;
        }
    }

    // ---------------------------------- 第三方登录 start ----------------------------------

    /**
     * 微信未安装提示
     */
    private void toastNoWeChat() {
        // Shown instead of starting authorization; the message is passed under
        // Constants.INTENT_TOAST for the fragment to read.
        ToastDialogFragment dialog = new ToastDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_wechat));
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 新浪登录
     */
    private void weiboLogin() {
        // The loading dialog and its timeout start before authorize; each outcome below ends with
        // the dialog dismissed, directly or through mHandler.
        showDialog();
        mSsoHandler = new SsoHandler(LoginActivity.this);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                dismissDialog();
                // A valid token is stored for the MSG_SINA_LOGIN step, which fetches the user info
                // under the auth dialog; an invalid one counts as a failed login.
                if (token.isSessionValid()) {
                    oauth2AccessToken = token;
                    showAuthDialog(); // 授权中
                    mHandler.sendEmptyMessage(MSG_SINA_LOGIN);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                }
            }

            @Override
            public void cancel() {
                // Dismissing the dialog is left to the MSG_LOGIN_CANCEL case.
                mHandler.sendEmptyMessage(MSG_LOGIN_CANCEL);
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                dismissDialog();
                logShow("wbConnectErrorMessage: " + errorMessage.getErrorCode()
                        + "; " + errorMessage.getErrorMessage());
                mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
            }
        });
    }

    /**
     * 微信登录
     */
    private void wechatLogin() {
        // 安装微信
        if (api.isWXAppInstalled()) {
            // The dialog stays open after sendReq; getEventBus closes it when the WeChat outcome
            // arrives, or the timeout does.
            showDialog();
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_quavidex";
            api.sendReq(req);
        } else {
            // Without WeChat installed no dialog or request is started, only the toast.
            toastNoWeChat();
        }
    }

    /**
     * 淘宝登录
     */
    private void taobaoLogin() {
        showDialog();
        CustomLoginBusiness.getInstance().doLogin(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                logShow("onSuccess");
                dismissDialog();
                // Only a non-null session continues: thirdLogin with type 1 and the session's
                // userid, nick and avatar, then the auth dialog until the server replies. A null
                // session ends with the dialog closed and no message.
                if (session != null) {
                    thirdLogin(1, session.userid, session.nick, session.avatarUrl);
                    showAuthDialog();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                logShow("onFailure");
                mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                dismissDialog();
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param type     1淘宝，2新浪，3微信
     * @param openId   淘宝用户userid，新浪用户id，微信用户unionid
     * @param nickname 第三方昵称
     * @param avatar   第三方头像
     */
    private void thirdLogin(int type, String openId, String nickname, String avatar) {
        // name falls back to the raw nickname if encoding throws.
        String name = nickname;
        try {
            // URL-encoded as UTF-8 before posting; for example "a b&c" becomes "a+b%26c".
            name = URLEncoder.encode(new String(nickname.getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The server reply goes to the same callback as account login.
        HttpReqManager.createService(RequestServices.class).postThirdLogin(14, openId, type, name, avatar)
                .enqueue(getLoginCallback());
    }

    // ---------------------------------- 第三方登录 end ----------------------------------

    /**
     * 账号登录
     */
    private void login() {
        showDialog();
        // The password is hashed with MD5Utils.encode before it is sent along with mMobile.
        String password = MD5Utils.encode(mPassword);
        HttpReqManager.createService(RequestServices.class).postLogin(mMobile, password, "14")
                .enqueue(getLoginCallback());
    }

    @NonNull
    private StringCallback getLoginCallback() {
        // Shared by account and third-party login, so both end the same way.
        return new StringCallback() {
            @Override
            public void onSuccess(int tag, Response<ResponseBody> response) {
                // On success the dialog closes, MainActivity starts and both login businesses are
                // updated; this activity is not finished here.
                dismissDialog();
                startActivity(new Intent(mContext, MainActivity.class));
                CustomLoginBusiness.getInstance().refreshContent();
                AlinkLoginBusiness.getInstance().login(getApplicationContext(), null);
            }

            @Override
            public void onFail(int errMsgId, String errMsgStr) {
                dismissDialog();
                // Prefers the server's message and falls back to the generic failure string when
                // it is null or empty.
                if (!TextUtils.isEmpty(errMsgStr)) {
                    ToastUI.showShort(errMsgStr);
                } else {
                    ToastUI.showShort(R.string.toase_login_fail);
                }
            }
        };
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    @SuppressWarnings("HandlerLeak")
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // mContext is set in onCreate; messages arriving before that are ignored.
            if (mContext == null) {
                return;
            }
            // getData never returns null; the result-carrying cases read their payload under the
            // key "result".
            Bundle bundle = msg.getData();

            switch (msg.what) {
                // 关闭加载框，并丢弃未处理的新浪/微信结果
                case MSG_CLOSE_DIALOG:
                    // Drops any Sina or WeChat result still queued, so a result arriving after the
                    // timeout is not processed once the dialog has been closed.
                    removeMessages(40018);
                    removeMessages(40019);
                    removeMessages(40020);
                    removeMessages(40021);
                    removeMessages(40022);
                    removeMessages(40023);
                    dismissDialog();
                    break;

                // 网络错误
                case MSG_NET_ERROR:
                    ToastUI.showShort(R.string.network_error);
                    dismissDialog();
                    break;

                // 获取用户信息
                case MSG_SINA_LOGIN:
                    // Sina is given mHandler, so its outcome comes back to this switch as the info
                    // success or failure case.
                    new Sina(mHandler).getInfo(oauth2AccessToken);
                    break;

                // 新浪用户信息获取成功
                case 40018:
                    logShow("MSG_SINA_INFO_SUCC");
                    SinaInfo sinaInfo = (SinaInfo) bundle.getSerializable("result");
                    // The numeric id becomes a string through concatenation; type 2 marks the Sina
                    // path.
                    thirdLogin(2, sinaInfo.getId() + "", sinaInfo.getName(), sinaInfo.getAvatar_large());
                    break;

                // 新浪用户信息获取失败
                case 40019:
                    logShow("MSG_SINA_INFO_FAIL");
                    ToastUI.showShort(R.string.toast_auth_fail);
                    dismissDialog();
                    break;

                // 微信access token获取成功
                case 40020:
                    logShow("MSG_WECHAT_ACCESS_TOKEN_SUCC");
                    WechatAccessToken accessToken = (WechatAccessToken) bundle.getSerializable("result");
                    // this is mHandler itself, so the user info result also returns to this
                    // switch.
                    Handler weChatHandler = this;
                    new WeChat(weChatHandler).getInfo(accessToken);
                    break;

                // 微信access token获取失败
                case 40021:
                    logShow("MSG_WECHAT_ACCESS_TOKEN_FAIL");
                    ToastUI.showShort(R.string.toast_auth_fail);
                    dismissDialog();
                    break;

                // 微信用户信息获取成功
                case 40022:
                    logShow("MSG_WECHAT_INFO_SUCC");
                    WechatInfo wechatInfo = (WechatInfo) bundle.getSerializable("result");
                    // The unionid serves as the openId for type 3.
                    thirdLogin(3, wechatInfo.getUnionid() + "", wechatInfo.getNickname(), wechatInfo.getHeadimgurl());
                    break;

                // 微信用户信息获取失败
                case 40023:
                    logShow("MSG_WECHAT_INFO_FAIL");
                    ToastUI.showShort(R.string.toast_auth_fail);
                    dismissDialog();
                    break;

                // 取消登录
                case MSG_LOGIN_CANCEL:
                    logShow("MSG_LOGIN_CANCEL");
                    ToastUI.showShort(R.string.toast_login_cancel);
                    dismissDialog();
                    break;

                // 不支持
                case MSG_LOGIN_UNSUPPORT:
                    logShow("MSG_LOGIN_UNSUPPORT");
                    ToastUI.showShort(R.string.toast_login_unsupported);
                    dismissDialog();
                    break;

                // 拒绝
                case MSG_LOGIN_DENIED:
                    logShow("MSG_LOGIN_DENIED");
                    ToastUI.showShort(R.string.toast_login_denied);
                    dismissDialog();
                    break;

                // 失败
                case MSG_LOGIN_FAILED:
                    logShow("MSG_LOGIN_FAILED");
                    ToastUI.showShort(R.string.toast_login_fail);
                    dismissDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showDialog() {
        // Each call replaces mProgressDialog and queues its own MSG_CLOSE_DIALOG ten seconds out;
        // dismissDialog does not remove that message.
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.loading_login), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void showAuthDialog() {
        // Same as showDialog but with the authorizing text, used once a provider has answered and
        // the next request is under way.
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.loading_auth), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        // Nulling the field makes repeat calls no-ops, which matters because several paths dismiss
        // twice; a WeChat cancel, for example, dismisses here and again in MSG_LOGIN_CANCEL.
        // Nothing is dismissed while the activity is finishing.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Weibo authorization screen's result to SsoHandler, which delivers it to the
        // listener in weiboLogin; mSsoHandler is null until a Weibo login has started.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        // Clearing the handler keeps queued timeouts and provider results from running against a
        // destroyed activity; the null token removes MSG_CLOSE_DIALOG as well.
        mHandler.removeCallbacksAndMessages(null);
        MediaManager.getInstance().stopMusic();
        EventBus.getDefault().unregister(this);
    }

    // Runs on the main thread. On WeChat success the value holds the authorization code, which is
    // exchanged for an access token whose result returns to mHandler; the auth dialog then
    // replaces the loading one.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMessage eventBusMessage) {
        logShow("eventBusMessage: " + eventBusMessage);
        if (Constants.ACTION_WECHAT_SUCC.equals(eventBusMessage.message)) {
            dismissDialog();
            String code = (String) eventBusMessage.value;
            Handler weChatHandler = mHandler;
            new WeChat(weChatHandler).getAccessToken(code);
            showAuthDialog(); // 授权中
        } else if (Constants.ACTION_WECHAT_CANCEL.equals(eventBusMessage.message)) {
            mHandler.sendEmptyMessage(MSG_LOGIN_CANCEL);
            dismissDialog();
        } else if (Constants.ACTION_WECHAT_DENIED.equals(eventBusMessage.message)) {
            mHandler.sendEmptyMessage(MSG_LOGIN_DENIED);
            dismissDialog();
        } else if (Constants.ACTION_WECHAT_UNSUPPORT.equals(eventBusMessage.message)) {
            mHandler.sendEmptyMessage(MSG_LOGIN_UNSUPPORT);
            dismissDialog();
        } else if (Constants.EVENTBUS_MESSAGE_FINISH.equals(eventBusMessage.message)) {
            // A posted EVENTBUS_MESSAGE_FINISH closes this activity.
            finish();
        }
    }

    // 手机的返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes the screen and clears TrackManager's track controller; other
        // keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            TrackManager.getInstance().setTrackController(null);
            return true;
        }
        return false;
    }
}
