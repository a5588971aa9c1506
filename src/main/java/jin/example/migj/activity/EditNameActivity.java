/*
 * Lets the user set their real name. The name is prefilled from preferences, and saving trims it
 * and rejects it if empty. If there is no network it stops with a toast; otherwise it asks for
 * confirmation before sending anything. Confirming posts the user id, token and name as JSON and
 * reads the status from the AES-decrypted reply. On success the name and two flags are stored,
 * result code 5 is returned to the caller, and the screen closes. Any other status shows a failure
 * toast and keeps the screen open.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.PayDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户信息
 *
 */

public class EditNameActivity extends Activity implements View.OnClickListener {

	private LinearLayout edit_back;
	private TextView save;
	
	private ProgressDialog pd;// 进度条
	
	private EditText edit_name;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GjApplication.getInstance().addActivity(this);
		
		if (pd == null) {// 初始化进度条
			pd = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}

		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		setContentView(R.layout.activity_edit_name);
		edit_back = (LinearLayout) findViewById(R.id.edit_back);
		save = (TextView) findViewById(R.id.edit_save);
		edit_name=(EditText)findViewById(R.id.edit_name);
		edit_name.setText(SharedPreferencesMgr.getString("name", ""));
		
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
			// Final so the confirm listener in dialog can capture it.
			final	String name = edit_name.getText().toString().trim();
			if(name.equals("")){
				Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断网络
			boolean isNetConnect = Network.checkNetWork(getApplicationContext());
			if (!isNetConnect) {
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			dialog(name);
			
			break;
		}

	}
	/**
	 * The request is sent only from the positive button. Cancelling just closes the dialog, and
	 * nothing is stored.
	 */
	public void dialog(final String name) {
		PayDialog.Builder builder = new PayDialog.Builder(
				EditNameActivity.this);
		builder.setMessage("您输入的姓名将是您租金收支的凭证，填写之后将不可更改，请确认无误");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						try {
							postEditPerson(name);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
						
						
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// Sent when decrypting the reply throws; the progress dialog is closed here because
			// the callback returned before dismissing it.
			case -101://网络异常
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case 100://更改姓名成功
				Toast.makeText(getApplicationContext(), "更改用户姓名成功", Toast.LENGTH_SHORT).show();
				// Both flags are set to "1" after a successful change, and result code 5 tells the
				// caller that the name changed.
				SharedPreferencesMgr.setString("userStatus", "1");
				SharedPreferencesMgr.setString("usernameChange", "1");
				setResult(5);
				finish();
				break;
				
			// The dialog was already dismissed in the callback, so only the toast remains.
			case 200:
				Toast.makeText(getApplicationContext(), "更改用户姓名失败", Toast.LENGTH_SHORT).show();
				
				break;
				
			}
		};
	};
	
	private void postEditPerson(final String name){
		
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("user_id", SharedPreferencesMgr.getString("id", ""));
			jsonObject.put("token", SharedPreferencesMgr.getString("token", ""));
			jsonObject.put("name", name);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			System.out.println("更改用户姓名提交数据--》"+name);
			System.out.println("接口--》"+"https://app.rental.example/tenant.php/home/Tenant/ver_112_update_info");
			// Shown before sending; it is dismissed in the callback on a non-empty reply, or in
			// the handler on -101.
			pd.show();
			
			HttpUtils.doPostAsyn("https://app.rental.example/tenant.php/home/Tenant/ver_112_update_info", jsonObject.toString(), handler,new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					String text = null;
					try {
						text = new AESCrypt().decrypt(result);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-101);
						return;
					}//进行解密
					System.out.println("更改用户姓名返回数据--》"+result);
					Message mes=new Message();
					if(!result.equals("")){
						// Dismissed before parsing, which is why handler cases 100 and 200 do not
						// dismiss it.
						pd.dismiss();
						
						try {
							JSONObject jsonObject1=new JSONObject(text);
							if(jsonObject1.optString("status").equals("success")){
								mes.what=100;
								// Stored before the message is sent, so the stored name is already
								// the new one when the handler closes the screen.
								SharedPreferencesMgr.setString("name", name);//存修改后的姓名
								
							}else{
								
								mes.what=200;
							}
							handler.sendMessage(mes);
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
