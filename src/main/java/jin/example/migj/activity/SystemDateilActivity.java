/*
 * Shows one system notice. onCreate clears the stored numG counter, reads messageId from the
 * intent and posts it with the user id and token. Every response is decrypted with AESCrypt and
 * its resulf object is copied into a PropertyEntty. The handler calls showUi on code 100, or shows
 * an error toast on 200 or -101.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.PropertyEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemDateilActivity extends Activity {
	private LinearLayout system_back;
	private TextView system_de_style;
	private TextView system_de_type;
	private TextView system_de_time;
	private TextView system_de_mesage;
	/**
	 * Written by the network callback and read by showUi once code 100 arrives.
	 */
	PropertyEntty entty = new PropertyEntty();
	private String messageId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		Intent intent  = getIntent();
		// numG is set to 0 each time a notice screen is created.
		SharedPreferencesMgr.setInt("numG", 0);
		messageId = intent.getStringExtra("messageId");
		
		
		initView();
		postMeage();
		
	}

	private void initView() {
		setContentView(R.layout.system_dateil_activity);
		system_back = (LinearLayout) findViewById(R.id.system_back);
		system_de_style = (TextView) findViewById(R.id.system_de_style);
		system_de_type = (TextView) findViewById(R.id.system_de_type);
		system_de_time = (TextView) findViewById(R.id.system_de_time);
		system_de_mesage = (TextView) findViewById(R.id.system_de_mesage);
		
		system_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void showUi() {
		system_de_type.setText(entty.message);
		system_de_style.setText(entty.stytle);
		system_de_time.setText(entty.time);
		// Two full-width spaces are prepended to indent the first line of the notice body.
		system_de_mesage.setText("　　" + entty.content);
	}
	
	/**
	 * -101 comes from a failed decryption, 100 renders the notice, and 200 means the server status
	 * was not success.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -101:
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", Toast.LENGTH_SHORT).show();
				break;
				
			case 100:
				showUi();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), "数据有误", Toast.LENGTH_SHORT).show();

				break;
				

			default:
				break;
			}
		};
	};

	private void postMeage() {

		if (!Network.checkNetWork(this)) {
			Toast.makeText(SystemDateilActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
		else {
			String urlapth = "https://app.rental.example/tenant.php/home/tenant/system_notice_details";
			String data =  "user_id=" + SharedPreferencesMgr.getString("id", "") + "&notice_id=" + messageId + "&token="
			+ SharedPreferencesMgr.getString("token", "");

			try {
				HttpUtils.doPostAsyn(urlapth, data, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// Unlike the other screens, every response goes through decryption with no
						// plain-JSON check, so any response AESCrypt rejects takes the -101 path.
						String json;
						try {
							json =  new AESCrypt().decrypt(result);
						} catch (Exception e) {
							json = null;
							e.printStackTrace();
							handler.sendEmptyMessage(-101);
							return;
						}
						Message msg = new Message();
						// The empty check is on the raw response; an empty one sends no message at
						// all.
						if(!result.equals("")){
							try {
								JSONObject jsonObject  = new JSONObject(json);
								String status  = jsonObject.optString("status");
								
								// status is read with optString, so a missing field gives an empty
								// string and is handled like a failure with code 200.
								if(status.equals("success")){
									msg.what = 100;
									// resulf should be an object carrying id, title, main, addtime
									// and style; missing keys become empty strings through
									// optString.
									JSONObject jsonObject2 = jsonObject.optJSONObject("resulf");
									if(jsonObject2!=null){
										entty.messageId = jsonObject2.optString("id");
										entty.message = jsonObject2.optString("title");
										entty.content = jsonObject2.optString("main");
										entty.time = jsonObject2.optString("addtime");
										entty.stytle = jsonObject2.optString("style");
										
										handler.sendEmptyMessage(100);
									}
								}else {
									msg.what = 200;
									msg.obj = jsonObject.optString("resulf");
								}
								
								handler.sendMessage(msg);
								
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
}
