/*
 * Final step of a password reset. It takes the username and code passed from the previous screen,
 * checks that the two new-password fields match, and posts them to the reset endpoint. The
 * callback reads status and the "resulf" tip and reports through handler: 200 closes the screen,
 * 201 shows the server's tip, and -101 reports a reply that could not be parsed. On success, the
 * username is saved in shared preferences.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重设密码
 *
 */
public class ForgetNextActivity extends Activity implements
        android.view.View.OnClickListener {

    private ProgressDialog pd;
    private TextView mForgetBtn;
    /**
     * From the "userName" extra; sent in the body and saved on success.
     */
    private String username;
    /**
     * Verification code from the "code" extra, sent unchanged.
     */
    private String code;
    private EditText newpass_pass;
    private EditText newpass_pass2;
    /**
     * Server message from "resulf". The callback writes it before sending 201, so the toast shows
     * the current reply's text.
     */
    private String tip;
    private LinearLayout forget_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next);
        initView();
    }

    /**
     * 变量初始化
     */
    public void initView() {
        pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage(getResources().getString(R.string.Is_the_registered));
        newpass_pass = (EditText) findViewById(R.id.newpass_pass);
        newpass_pass2 = (EditText) findViewById(R.id.newpass_pass2);
        forget_back = (LinearLayout) findViewById(R.id.forget_back);
        mForgetBtn = (TextView) findViewById(R.id.forgetBtn);
        mForgetBtn.setOnClickListener(this);
        forget_back.setOnClickListener(this);
        if (getIntent().hasExtra("userName")) {
            username = getIntent().getStringExtra("userName");
        }
        if (getIntent().hasExtra("code")) {
            code = getIntent().getStringExtra("code");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetBtn:// 确定
                postForget();
                break;
            case R.id.forget_back:// 返回
                finish();
                break;
        }
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only when status is "success"; the callback has already dismissed pd.
                case 200:
                    // 重设成功，关闭页面
                    finish();
                    break;

                // Server refusal; pd was dismissed in the callback before this message was sent.
                case 201:
                    Toast.makeText(getApplicationContext(), tip,
                            Toast.LENGTH_SHORT).show();
                    break;

                // The only case that dismisses pd itself, because a parse failure happens before
                // the callback's own dismiss.
                case -101:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
        }

        ;
    };

    /**
     * 重设密码
     */
    private void postForget() {
        final String newPass = newpass_pass.getText().toString();
        String rePass = newpass_pass2.getText().toString();
        // Checks run in order and stop at the first failure, focusing the field at fault: empty
        // password, empty confirmation, mismatch, then no network.
        if (TextUtils.isEmpty(newPass)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            newpass_pass.requestFocus();
            return;
        } else if (TextUtils.isEmpty(rePass)) {
            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            newpass_pass2.requestFocus();
            return;
        } else if (!newPass.equals(rePass)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            newpass_pass.requestFocus();
            return;
        } else if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        } else if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // 网络连接
        String url = "https://app.migj.example/tenant.php/home/index/reset_password";
        // 创建请求体，添加需要访问的字段
        String body = "username=" + username + "&code=" + code
                + "&password=" + Uri.encode(newPass);
        JSONObject jobject = new JSONObject();

        try {
            jobject.put("code", code);
            jobject.put("username", username);
            jobject.put("password", newPass);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Shown only after every check passes.
        pd.show();
        try {
            System.out.println("接口--》" + url);
            HttpUtils.doPostAsyn(url, body, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    System.out.println("忘记密码返回数据--》" + result);
                    Message m = new Message();
                    try {
                        // 获取json对象,创建json解析器
                        JSONObject jsonObj = new JSONObject(result);
                        // getString throws if status or resulf is missing; that also ends up in
                        // the -101 path.
                        String status = jsonObj.getString("status");
                        tip = jsonObj.getString("resulf");
                        ForgetNextActivity.this.pd.dismiss();
                        if (status.equals("success")) {// 重设成功判断
                            m.what = 200;
                            // On success, the username is stored under "username" before the
                            // screen closes.
                            SharedPreferencesMgr.setString("username", username);
                        } else {
                            m.what = 201;
                        }
                        handler.sendMessage(m);
                        System.out.println("返回数据--》" + jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-101);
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
