/*
 * Lets a signed-in user change their password. The back control closes the screen, and the confirm
 * control runs send(), which checks the network, the old password, the length and the match, then
 * posts the form with the stored user id and token. The request callback decrypts and parses the
 * reply, then wraps it in a Message so that handleMessage shows the server's text. The screen
 * closes only when the status is success.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends Activity implements View.OnClickListener{

	private EditText pass1, pass2 , oldpass;
	private TextView sure;
	private LinearLayout upd_back;
	/**
	 * The same field feeds both onPageStart and onPageEnd, so the two analytics calls always name
	 * the same page.
	 */
	private final String mPageName = "ArgreeActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upwd);
		upd_back = (LinearLayout) findViewById(R.id.upd_back);
		pass1 = (EditText) findViewById(R.id.pass1);
		pass2 = (EditText) findViewById(R.id.pass2);
		oldpass = (EditText) findViewById(R.id.oldpass);
		sure = (TextView) findViewById(R.id.sure);
		upd_back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.upd_back:
				finish();
				break;
			case R.id.sure:
				send();
				break;
		}

	}

	/**
	 * 发送网络请求
	 */
	private void send(){
		if (!Network.checkNetWork(this)) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {
			String pw1 = pass1.getText().toString();
			String pw2 = pass2.getText().toString();
			String old = oldpass.getText().toString();
			// The checks run in order and stop at the first failure, so only one toast appears.
			if(old.equals("")){
				Toast.makeText(UpdatePwdActivity.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Both new entries need six or more characters; for example "abcdef" and "abcdeg" pass
			// this check but are rejected by the equality test below.
			if(pw1.length() < 6 || pw2.length() < 6){
				Toast.makeText(UpdatePwdActivity.this, "密码长度不能少于6位数！", Toast.LENGTH_SHORT).show();
				return;
			}

			if(!pw1.equals(pw2)){
				Toast.makeText(UpdatePwdActivity.this, "两次密码不相等！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Uri.encode percent-encodes both passwords so that a '&' or '=' typed in them cannot
			// split the form fields; the id and token default to empty when they are not stored.
			String params="user_id=" + SharedPreferencesMgr.getString("id", "") + "&password=" + Uri.encode(pw1) +"&or_password="
					+Uri.encode(old) + "&token=" + SharedPreferencesMgr.getString("token", "");
			try {
				HttpUtils.doPostAsyn("https://app.backend.example/tenant.php/home/index/edit_password",
						params, handler, new HttpUtils.CallBack(){

					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						String res= null;
						try {
							// If decryption throws, res stays null and no message is sent, so the
							// user gets no feedback.
							res = new AESCrypt().decrypt(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(res != null && !result.equals("")){
							try {
								JSONObject json = new JSONObject(res);
								String status = json.optString("status");
								String resulf = json.optString("resulf");
								// Any other status goes to code 200, including a missing one,
								// which optString returns as empty; that code shows the server
								// text but leaves the screen open.
								if(status.equals("success")){
									msg.what = 100;
									msg.obj = resulf;
									handler.sendMessage(msg);
								}else {
									msg.what = 200;
									msg.obj = resulf;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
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
	 * The handler is built during activity construction, so handleMessage runs on that thread's
	 * looper; it shows the "resulf" text and finishes only for code 100.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 100:
					Toast.makeText(UpdatePwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 200:
					Toast.makeText(UpdatePwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
			}

		}
	};
}
