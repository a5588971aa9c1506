/*
 * Shows the phone-and-password login screen, or goes straight to MainActivity when the stored
 * "IsLogin" value is 111. postLogin validates the input and posts the credentials asynchronously
 * through HttpUtils. Its callback accepts the reply as plain JSON or AES-decrypted text, saves the
 * session values in SharedPreferencesMgr, and sends a code to handler, which does the UI work on
 * the main thread. The fields tip and mTip are shared between the callback and handler so that
 * toasts can show server text. The WeChat button sends an auth request through the static api
 * object and then closes the screen.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jin.example.migj.GjApplication;
import jin.example.migj.MyTool;
import jin.example.migj.R;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private LinearLayout login_weixin, login_qq;
    private TextView forget_pass, toRegister;
    private EditText phoneEdit, passEdit;
    private TextView login;
    AlertDialog.Builder builder, builder2;
    View layout;
    private ProgressDialog pd;
    /**
     * Written by the network callback from the reply's "content" and "msg" keys and read later by
     * handler, so a toast shows the text of the most recent reply.
     */
    String tip, mTip;
    /**
     * 微信的相关信息
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";// 开放平台申请的 app ID
    /**
     * Created and registered in onCreate before any view exists, so the WeChat click in onClick
     * always finds it set.
     */
    public static IWXAPI api;// IWXAPI 是第三方app和微信通信的openapi接口
    public static String openidString;// 微信授权登陆以后,获取到的openid
    public static String TAG = "LoginActivity";//标签
    private boolean autoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the "IsLogin" and "username" lookups below and in initView, which all go
        // through SharedPreferencesMgr.
        SharedPreferencesMgr.init(this, "preference");
        // 在登录页面添加该应用，使得关闭所有 Activity 时可以退出应用
        GjApplication.getInstance().addActivity(this);
        //微信登录初始化
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // 将该app注册到微信
        api.registerApp(WX_APP_ID);
        // Built before the auto-login branch; postLogin shows it, and the callback or handler
        // dismisses it.
        pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        pd.setMessage(getResources().getString(R.string.Is_the_registered));
        // 111 is the marker saved after a successful login in postLogin's callback; on a match the
        // layout is never inflated, and finish removes this screen from the back stack.
        if (SharedPreferencesMgr.getInt("IsLogin", 0) == 111) {
            autoLogin = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            initView();
        }

    }

    private void initView() {
        setContentView(R.layout.activity_login);
        login_weixin = (LinearLayout) findViewById(R.id.login_weixin);
        login_qq = (LinearLayout) findViewById(R.id.login_qq);
        forget_pass = (TextView) findViewById(R.id.forget_pass);
        toRegister = (TextView) findViewById(R.id.to_register);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        passEdit = (EditText) findViewById(R.id.login_re);
        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);
        // Pre-fills the phone field with the last saved username so a returning user only types
        // the password.
        if(SharedPreferencesMgr.getString("username","")!=""){
            phoneEdit.setText(SharedPreferencesMgr.getString("username",""));
        }
        toRegister.setOnClickListener(this);
        login_weixin.setOnClickListener(this);
        forget_pass.setOnClickListener(this);
        if(SharedPreferencesMgr.getString("username","") != null){
            phoneEdit.setText(SharedPreferencesMgr.getString("username",""));
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_weixin://微信登录
                // scope "snsapi_userinfo" asks WeChat for profile access, and state is a fixed
                // string attached to the request; this screen finishes as soon as the request is
                // sent.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                api.sendReq(req);
                finish();
                break;
            case R.id.login:
                postLogin();
                break;
            case R.id.to_register://注册界面
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forget_pass:
                startActivity(new Intent(this, ForgetActivity.class));
                break;
        }
    }

    /**
     * 登录接口
     */
    private void postLogin() {
        // Both inputs are trimmed, so leading or trailing spaces in the password don't count
        // toward the six-character minimum.
        String phone = phoneEdit.getText().toString().trim();
        String pass = passEdit.getText().toString().trim();
        // If a saved username exists and differs from the typed number, all saved preferences are
        // cleared before validation. A later rejected attempt therefore still wipes the previous
        // account's session values.
        if (SharedPreferencesMgr.getString("username", "") != ""){
            if(!SharedPreferencesMgr.getString("username", "").equals(phone)){
                SharedPreferencesMgr.clearAll();
            }
        }
        // Checks run in order: empty phone (focus moves to the field), phone format, then password
        // length; the first failure shows a toast and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            phoneEdit.requestFocus();
            return;
        } else if (!MyTool.isMobileNO(phone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
        } else if (pass.length() < 6) {
            Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pass)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            passEdit.requestFocus();
            return;
        } else {
            if (!Network.checkNetWork(getApplicationContext())) {
                Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            } else {
                // The body is form-encoded; only the password goes through Uri.encode, since the
                // phone has already passed isMobileNO.
                final String sendUrl = "https://api.example/api/AppEncryption/login_check";
                final String content = "username=" + phone + "&password=" + Uri.encode(pass);

                // Shown before the asynchronous call; the callback dismisses it once a reply
                // parses, and handler dismisses it on code -101.
                pd.show();
                try {
                    HttpUtils.doPostAsyn(sendUrl, content, handler, new HttpUtils.CallBack() {

                        @Override
                        public void onRequestComplete(String result) {
                            String json = null;
                            // The server may answer with plain JSON or with AES-encrypted text; if
                            // decryption throws, code -101 is sent and the callback stops before
                            // any parsing.
                            boolean jsonValid = Constants.isJSONValid(result);
                            if (jsonValid) {
                                json = result;
                            } else {
                                try {
                                    //解密
                                    try {
                                        json = (new AESCrypt()).decrypt(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(-101);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            /** 在 子线程 不可以 更新UI，通过 Handler 发消息执行 */
                            Message msg = new Message();
                            try {
                                // This tests the raw result, not the decrypted json; a null reply
                                // leads to code 202.
                                if (result != null) {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String status = jsonObject.getString("status");
                                    tip = jsonObject.optString("content");
                                    mTip = jsonObject.optString("msg");
                                    pd.dismiss();
                                    if (status.equals("success")) {
                                        // Copies the previous username into "logusername" before
                                        // "username" is overwritten with the number just used.
                                        SharedPreferencesMgr.setString("logusername",SharedPreferencesMgr.getString("username",""));
                                        // On success, "content" (kept in tip) is itself a JSON
                                        // string that carries binding, user_id and token.
                                        JSONObject contentJson = new JSONObject(tip);
                                        SharedPreferencesMgr.setString("binding", contentJson.optString("binding"));
                                        SharedPreferencesMgr.setString("id", contentJson.optString("user_id"));
                                        SharedPreferencesMgr.setString("token", contentJson.optString("token"));//token
                                        SharedPreferencesMgr.setString("username", phone);
                                        SharedPreferencesMgr.setString("loginType", "1");
                                        // Read back in onCreate, so the next launch skips this
                                        // screen.
                                        SharedPreferencesMgr.setInt("IsLogin", 111);//登录成功保存状态码
                                        msg.what = 200;
                                    } else {
                                        pd.dismiss();
                                        msg.what = 201;
                                    }
                                } else {
                                    msg.what = 202;
                                }
                                // Passes the code to the main thread, because this callback may
                                // not touch views. A JSONException, such as a missing "status"
                                // key, skips this send, so the UI gets no message.
                                LoginActivity.this.handler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (final RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages are
     * handled on the main thread. Codes: 200 success, 201 server rejection with mTip, 202 null
     * response, -101 connection error or a reply that cannot be decrypted.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200://跳转是否执行的
                    System.out.println("跳转是否执行--》");
                    // Sets loginType again on the main thread before opening MainActivity; finish
                    // keeps the login screen out of the back stack.
                    SharedPreferencesMgr.setString("loginType", "1");
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                    break;
                case 201:
                    Toast.makeText(getApplicationContext(), mTip, Toast.LENGTH_SHORT).show();
                    break;
                case 202:
                    Toast.makeText(getApplicationContext(), "数据有误!", Toast.LENGTH_SHORT).show();
                    break;
                case -101:
                    Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    break;
                case 700://qq登录获取用户信息
                    JSONObject userinfo = (JSONObject) msg.obj;
                    System.out.println("qq登录获取到的用户信息-->" + userinfo);
                    break;
                case 300:
                    Toast.makeText(getApplicationContext(), "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
                    break;
                case 301:
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    break;
                case 400:
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    break;
                case 401:
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Consumes the back key and calls GjApplication's exit instead of the default finish;
     * returning true stops the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GjApplication.getInstance().exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
