/*
 * Lets the user pick one of two sex checkboxes and sends that choice to the server. A save click
 * builds a JSON body from the stored user id, token and chosen value, then posts it through
 * HttpUtils. The callback decrypts the reply with AESCrypt and turns its status into a message
 * code for the handler. The handler runs on the main thread and shows the outcome. On success it
 * also stores a user status flag, sets result code 5 and closes the screen.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSexActivity extends Activity implements View.OnClickListener {

	private LinearLayout edit_back;
	private TextView save;
	private CheckBox edit_gril,edit_boy;
	private ProgressDialog pd;
	private String sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		// The dialog is created once, before initView, so postEditPerson can show it and the
		// callback can dismiss it.
		if (pd ==null) {
			pd=new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		initView();
	}
	private void initView() {
		setContentView(R.layout.activity_edit_sex);
		edit_back =(LinearLayout)findViewById(R.id.edit_back);
		save =(TextView)findViewById(R.id.edit_save);
		edit_gril =(CheckBox)findViewById(R.id.edit_gril);
		edit_boy =(CheckBox)findViewById(R.id.edit_boy);
		// The two listeners make the boxes mutually exclusive: checking one unchecks the other.
		// Unchecking a box leaves both clear, so having neither selected is still possible.
		edit_gril.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (edit_gril.isChecked()) {
					edit_boy.setChecked(false);
				}
			}
		});
		edit_boy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (edit_boy.isChecked()) {
					edit_gril.setChecked(false);
				}
			}
		});
		edit_back.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_back:
			this.finish();
			break;
		case R.id.edit_save:
			postEditPerson();
			break;
		}
	}
	/**
	 * 更改用户性别
	 */
	private void postEditPerson() {
		// Maps the checked box to the value that will be stored. An empty string marks no
		// selection and stops the request with a toast, before any network check runs.
		if (edit_gril.isChecked()) {
			sex ="女";
		}else if(edit_boy.isChecked()){
			sex ="男";
		}else{
			sex ="";
		}
		if (sex.equals("")) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		}else{
			if (!Network.checkNetWork(getApplicationContext())) {
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject jso = new JSONObject();
				try {
					// The user id and token are read from SharedPreferencesMgr and default to
					// empty strings when they are absent.
					jso.put("user_id", SharedPreferencesMgr.getString("id", ""));
					jso.put("token", SharedPreferencesMgr.getString("token", ""));
					jso.put("sex", sex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String url="https://app.example/tenant.php/home/Tenant/ver_112_update_info";
				try {
					System.out.println("更改用户姓名提交数据--》"+jso.toString());
					System.out.println("接口--》"+url);
					pd.show();
					HttpUtils.doPostAsyn(url,jso.toString(), handler, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							System.out.println("更改用户姓名返回数据--》"+result);
							Message msg =new Message();
							// Only a non-empty reply dismisses the dialog and produces a message.
							// A decrypted status of "success" maps to 100 and also saves the new
							// sex locally; any other status maps to 200.
							if (!result.equals("")) {
								pd.dismiss();
								try {
									JSONObject jsonObject =new JSONObject(new AESCrypt().decrypt(result));
									String status =jsonObject.optString("status");
									if (status.equals("success")) {
										msg.what = 100;
										SharedPreferencesMgr.setString("sex", sex);
									}else{
										msg.what = 200;
									}
								// If decryption or parsing throws, the exception is only printed
								// and no message is sent to the handler.
								handler.sendMessage(msg);
							}catch (Exception e) {
								e.printStackTrace();
							}
							}
						}
					});
				} catch (final RuntimeException e) {
					e.printStackTrace();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 数据接口响应
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		switch (msg.what) {
			// Codes 100 and 200 come from the callback above. Case -101 is the only one that
			// dismisses the dialog itself.
			case 100:
				Toast.makeText(getApplicationContext(), "更改用户性别成功", Toast.LENGTH_SHORT).show();
				SharedPreferencesMgr.setString("userStatus", "1");
				EditSexActivity.this.setResult(5);
				finish();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), "更改用户性别失败", Toast.LENGTH_SHORT).show();
				break;
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
