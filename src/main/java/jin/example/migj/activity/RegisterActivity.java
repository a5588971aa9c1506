/*
 * Runs the sign-up screen: a phone number is checked and sent to the SMS endpoint, a success reply
 * starts a 60-second resend countdown, and a second request submits phone, code and password. Both
 * requests go through HttpUtils.doPostAsyn with a callback. The callback decrypts non-JSON
 * responses with AESCrypt, reads status and resulf, and reports to the handler field by message
 * code. The handler does all toasts and navigation. The fields tip, time and countdown are shared
 * between the callbacks, the handler and the countdown thread.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class RegisterActivity extends Activity implements View.OnClickListener {

	private LinearLayout register_back;
	private EditText register_phone;
	private EditText register_pass;
	private EditText register_pass2;
	private EditText register_code;
	private TextView register_get;
	private TextView register;
	private ProgressDialog pd;
	/**
	 * Server text from the last response's resulf field; the handler shows it on codes 301 and
	 * 401, and after a successful registration it is parsed as JSON.
	 */
	String tip;
	
	/**
	 * Seconds left before another code may be requested; ClassCut counts it down from 60 and sets
	 * it back to 60 when done.
	 */
	int countdown = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised here because the registration callback reads and writes preferences through
		// SharedPreferencesMgr.
		SharedPreferencesMgr.init(this, "preference");
		GjApplication.getInstance().addActivity(this);
		
		// One dialog serves both requests; it is dismissed once a response parses, or by the
		// handler on code -101.
		pd = new ProgressDialog(RegisterActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(this.getResources().getString(R.string.Is_the_registered));
		
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_register);
		register_back = (LinearLayout) findViewById(R.id.register_back);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_pass = (EditText) findViewById(R.id.register_pass);
		register_pass2 = (EditText) findViewById(R.id.register_pass2);
		register_code = (EditText) findViewById(R.id.register_code);
		register_get = (TextView) findViewById(R.id.register_get);
		register = (TextView) findViewById(R.id.register);
		
		register_get.setOnClickListener(this);
		register_back.setOnClickListener(this);
		register.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_get:
			// time is false while a countdown runs, so a second tap within the 60 seconds only
			// shows a toast instead of requesting another code.
			if(time){
				postReCode();
			}else{
				Toast.makeText(RegisterActivity.this, "60s后重新发送验证码", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.register:
			postRe();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Created while the activity is built, so runnables posted here from the ClassCut thread run
	 * on the thread that owns the views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Gate for requesting a code: set false by the handler on code 300, and back to true when the
	 * countdown ends or the send fails (301).
	 */
	private boolean time = true;
	/**
	 * Runs on its own thread, started by the handler on code 300. It decrements countdown once a
	 * second, so from 60 the label shows 59, 58 and so on down to 0 after about 60 seconds, then
	 * restores the button text and reopens the gate.
	 */
	class ClassCut implements Runnable{  
		
		@Override  
		public void run() {  
			// 倒数60妙  
			while (countdown > 0) {  
				countdown--;
				// The posted runnable reads countdown when it runs, not when it was posted, so it
				// shows whatever value is current at that moment.
				mHandler.post(new Runnable() {
					@Override  
					public void run() {  
						register_get.setText(countdown+"");  
					}  
				});  
				try {  
					Thread.sleep(1000);  
				} catch (InterruptedException e) {  
					e.printStackTrace();  
				}  
			}  
			// 通过mHandler将对于UI的修改提交到主线程队列
			mHandler.post(new Runnable() {
				@Override  
				public void run() {  
					register_get.setText("获取验证码");  
					time = true;
				}  
			});  
			// Reset on the worker thread right after posting the restore, ready for the next start
			// on code 300.
			countdown = 60;  
		}  
	}  
	
	// <editor-fold desc="短信验证">
	private void postReCode() {
		// Trimmed so surrounding spaces neither pass the empty check nor reach the server.
		String phone = register_phone.getText().toString().trim();


		// Checks run in order: empty, network, format; only the empty case moves focus back to the
		// phone field.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			register_phone.requestFocus();
			return;
		} else if (!Network.checkNetWork(getApplicationContext())) {

			Toast.makeText(RegisterActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else if (!MyTool.isMobileNO(phone)) {
			Toast.makeText(RegisterActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			String urlapth = "https://app.rental.example/tenant.php/home/index/register_sms";
			String data = "username=" + phone;
			pd.show();
			try {
				// The callback maps status success to code 300 and anything else to 301; the
				// handler then starts the countdown or shows tip.
				HttpUtils.doPostAsyn(urlapth, data, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						// Responses that are not plain JSON are treated as AES-encrypted; if
						// decryption throws, -101 makes the handler dismiss the dialog and show a
						// network error.
						if(!Constants.isJSONValid(result)){
							try {
								result =  new AESCrypt().decrypt(result);
							} catch (Exception e) {
								result = null;
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}
						Message msg = new Message();
						try {
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							
							// getString throws if status or resulf is missing, which lands in the
							// JSONException catch below without sending a message.
							tip = jsonObject.getString("resulf");
							pd.dismiss();
							
							
							if (status.equals("success")) {
								msg.what = 300;
								
							}else {
								msg.what = 301;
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

	// <editor-fold desc="注册">
	private void postRe() {
		// All four fields are trimmed, so a password with leading or trailing spaces is checked
		// and sent without them.
		String phone = register_phone.getText().toString().trim();
		String pass = register_pass.getText().toString().trim();
		String pass2 = register_pass2.getText().toString().trim();
		String code = register_code.getText().toString().trim();

		// In the else-if chain, the first failing check shows its toast and no request is sent; a
		// five-character password, for example, stops at the length check even though that branch
		// has no return.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			register_phone.requestFocus();
			return;
		} else if (TextUtils.isEmpty(pass)) {
			Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			register_pass.requestFocus();
			return;
		} else if (pass.length() < 6) {
			Toast.makeText(RegisterActivity.this, "密码的长度不能小于6位", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pass2)) {
			Toast.makeText(RegisterActivity.this, "密码确认不能为空", Toast.LENGTH_SHORT).show();
			register_pass2.requestFocus();
			return;
		} else if (!pass.equals(pass2)) {
			Toast.makeText(RegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			register_pass.requestFocus();
			return;
		} 
		else if (TextUtils.isEmpty(code)) {
			Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			register_code.requestFocus();
			return;
		} 
		else if (!Network.checkNetWork(getApplicationContext())) {

			Toast.makeText(RegisterActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
		else {
			String urlapth = "https://app.rental.example/tenant.php/home/index/register_check";
			// Only the password is URL-encoded with Uri.encode, so characters such as & or = in it
			// cannot split the form body; phone and code are sent as typed.
			String data = "username=" + phone + "&code=" + code + "&password=" + Uri.encode(pass);
			pd.show();
			try {
				HttpUtils.doPostAsyn(urlapth, data, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						if(!Constants.isJSONValid(result)){
							try {
								result =  new AESCrypt().decrypt(result);
							} catch (Exception e) {
								result = null;
								e.printStackTrace();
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
								// The previous username is copied to logusername before username
								// is overwritten with the new phone; swapping these lines would
								// store the new number in both keys.
								SharedPreferencesMgr.setString("logusername", SharedPreferencesMgr.getString("username", ""));
								// On success resulf holds a JSON object string; optString yields
								// an empty string for a missing binding or user_id.
								JSONObject jsonObject2 = new JSONObject(tip);
								SharedPreferencesMgr.setString("binding", jsonObject2.optString("binding"));
								SharedPreferencesMgr.setString("id", jsonObject2.optString("user_id"));
								SharedPreferencesMgr.setString("username", phone);
								msg.what = 400;
							}else {
								msg.what = 401;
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
	 * Receives the codes sent by the callbacks: 400/401 for registration, 300/301 for the SMS
	 * request and -101 for a failed decryption. It runs on the activity's thread, so toasts, view
	 * changes and startActivity happen there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 400:
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
				
				// The login screen opens and this activity finishes, so Back does not return to
				// the filled form.
				startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
				finish();
				
				break;
				
			case 401:
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				
				break;
			case 300:

				Toast.makeText(getApplicationContext(), "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
				// Closing the gate and showing 60 before the thread starts covers the first
				// second, since ClassCut posts its first value, 59, only after decrementing.
				time = false;    
				register_get.setText("60");  
				new Thread(new ClassCut()).start(); 
				
				break;
			case 301:
				time = true;
				register_get.setText("获取验证码"); 
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();

				break;
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试", Toast.LENGTH_SHORT).show();
				
				break;	
			default:
				break;
			}
		}
	};
	// </editor-fold>

}
// </editor-fold>
