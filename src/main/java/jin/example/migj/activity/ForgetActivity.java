/*
 * Drives a password reset in two requests: one asks the server to send a verification code to a
 * phone number, and the other sends that code together with a new password. Both requests post
 * form-encoded bodies through HttpUtils. Each callback decrypts any reply that is not already
 * valid JSON, stores the reply's "resulf" message in the shared field tip, and passes a message
 * code to handler. The handler runs on the main thread. Code 100 starts a 60-second countdown
 * thread, which updates the code button text and gates repeated requests through the time flag.
 * Code 200 closes the screen.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.MyTool;
import jin.example.migj.R;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ForgetActivity extends Activity implements View.OnClickListener {
    /**
     * 全局
     */
    String tip;

    private TextView forget_get, forget;
    private EditText forget_phone, forget_code, newpass_pass, newpass_pass2;
    private LinearLayout forget_back;
    /**
     * True while a new code may be requested. It is set false once a code is sent and set true
     * again when the countdown finishes.
     */
    private boolean time = true;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the preference store under the name "preference" before the success path of
        // postForget writes the username into it.
        SharedPreferencesMgr.init(this, "preference");
        GjApplication.getInstance().addActivity(this);
        pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage(getResources().getString(R.string.Is_the_registered));
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_forget);
        forget_back = (LinearLayout) findViewById(R.id.forget_back);//返回
        forget_phone = (EditText) findViewById(R.id.forget_phone);
        forget_code = (EditText) findViewById(R.id.forget_code);
        forget_get = (TextView) findViewById(R.id.forget_get);
        forget = (TextView) findViewById(R.id.forget);
        newpass_pass = (EditText) findViewById(R.id.newpass_pass);
        newpass_pass2 = (EditText) findViewById(R.id.newpass_pass2);
        forget_get.setOnClickListener(this);
        forget_back.setOnClickListener(this);
        forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_back:
                finish();
                break;
            case R.id.forget:
                hideSoftInputView();
                postForget();
                break;
            case R.id.forget_get:
                // While the countdown is running, a tap only shows a toast instead of sending a
                // second code request.
                if (time) {
                    postForgetCode();
                } else Toast.makeText(this, "60s后重新发送验证码", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 重置密码
     */
    private void postForget() {
        final String username = forget_phone.getText().toString().trim();
        String code = forget_code.getText().toString().trim();
        String pass = newpass_pass.getText().toString();
        String pass2 = newpass_pass2.getText().toString();
        // The checks run in order and stop at the first failure: phone, code, password,
        // confirmation, a minimum length of 6 characters, then equality. For example, "abc12"
        // entered in both fields fails the length check before equality is ever compared.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            forget_phone.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            forget_code.requestFocus();
        } else if (TextUtils.isEmpty(pass)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            newpass_pass.requestFocus();
        } else if (TextUtils.isEmpty(pass2)) {
            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            newpass_pass2.requestFocus();
        }
        else if (pass.length()<6){  Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();}
        else if (!pass.equals(pass2)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            newpass_pass.requestFocus();
        } else {
            if (!Network.checkNetWork(getApplicationContext())) {
                Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                return;
            }
            final String url = "https://app.example/tenant.php/home/index/reset_password";
            // The request body is this form string. Only the password is URL-encoded; the phone
            // and code go in as typed after trimming.
            String jsonData = "username=" + username + "&code=" + code + "&password=" + Uri.encode(pass);
            JSONObject jso = new JSONObject();
            try {
                jso.put("code", code);
                jso.put("username", username);
                jso.put("password", pass);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pd.show();
            try {
                HttpUtils.doPostAsyn(url, jsonData, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        // A reply that already parses as JSON is used directly; otherwise it is
                        // decrypted. If decryption fails, -101 is sent to the handler, which then
                        // dismisses the dialog.
                        if (!Constants.isJSONValid(result)) {
                            try {
                                AESCrypt aesCrypt = new AESCrypt();
                                result = aesCrypt.decrypt(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = null;
                                handler.sendEmptyMessage(-101);
                                return;
                            }
                        }
                        Message msg = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            // getString throws if "status" or "resulf" is missing. That
                            // JSONException is caught and printed, and no message reaches the
                            // handler.
                            tip = jsonObject.getString("resulf");
                            pd.dismiss();
                            if (status.equals("success")) {
                                msg.what = 200;
                                // On success the phone number is saved as the stored username, and
                                // code 200 then closes the screen.
                                SharedPreferencesMgr.setString("username", username);
                            } else {
                                msg.what = 201;
                            }
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取重置密码验证码
     */
    private void postForgetCode() {
        String username = forget_phone.getText().toString().trim();
        // The checks run in order: empty phone, then network availability, then phone format via
        // MyTool.isMobileNO. The time flag has already been checked in onClick.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            forget_phone.requestFocus();
        } else if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        } else if (!MyTool.isMobileNO(username)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        } else {
            final String url = "https://app.example/tenant.php/home/index/forget_send_sms";
            // Only the trimmed phone number is sent, as a single form field.
            String jsonData = "username=" + username;
            pd.show();
            try {
                HttpUtils.doPostAsyn(url, jsonData, handler, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        if (!Constants.isJSONValid(result)) {
                            try {
                                AESCrypt aesCrypt = new AESCrypt();
                                result = aesCrypt.decrypt(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = null;
                                handler.sendEmptyMessage(-101);
                                return;
                            }
                        }
                        Message msg = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            tip = jsonObject.getString("resulf");
                            pd.dismiss();
                            if (status.equals("success")) {
                                // Code 100 makes the handler start the countdown; code 101 makes
                                // it show the server's tip.
                                msg.what = 100;
                            } else {
                                msg.what = 101;
                            }
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 数据接口响应
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(getApplicationContext(), "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
                    // The flag is cleared and the label set to 60 before the thread starts. The
                    // thread decrements before its first post, so the first tick shows 59.
                    time = false;
                    forget_get.setText("60");
                    new Thread(new ClassCut()).start();
                    break;
                case 200:
                    finish();
                    break;
                case 101:
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    break;
                case 201:
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    break;
                // -101 comes from a failed decryption in either callback. It is the one case that
                // dismisses the dialog here, because the callbacks dismiss it only after a
                // successful parse.
                case -101:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取验证按钮倒计时
     */
    int countdown = 60;
    /**
     * Constructed during field initialization on the main thread with no Looper argument, so
     * runnables posted to it run on the main thread, where views may be changed.
     */
    private Handler mHandler = new Handler();

    /**
     * Counts down on a background thread, once per second, posting each new value to the UI. When
     * it reaches zero it restores the button label and the time flag.
     */
    class ClassCut implements Runnable {
        @Override
        public void run() {

            while (countdown > 0) {
                countdown--;
                // Each posted runnable reads countdown when it runs, not when it was posted, so it
                // shows whatever value the field holds at that moment.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        forget_get.setText(countdown + "");
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //倒计时结束
            mHandler.post(new Runnable() {
                public void run() {
                    forget_get.setText("获取");
                    time = true;
                }
            });
            // The reset happens on the worker thread after the final post, and that last runnable
            // does not read countdown, so it is unaffected by the reset.
            countdown = 60;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Hides the keyboard only when the window is not set to keep it hidden and some view has
        // focus, because the window token is taken from that focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
