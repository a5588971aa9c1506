/*
 * Screen for entering an ID number once. The trimmed input is checked for emptiness, format and
 * network, confirmed in a dialog, then posted with the stored user id and token. The reply is
 * decrypted with AESCrypt; on status success the number and a filled-in flag are saved to
 * preferences. The callback only builds a Message, and the handler closes the progress dialog,
 * shows the toast and, on success, finishes with RESULT_OK.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写身份证号（只能填写一次）
 */
public class EditIdenActivity extends Activity implements View.OnClickListener {

	private LinearLayout iden_back;
	private TextView save;
	private EditText edit_iden;

	private ProgressDialog pd;// 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered so that GjApplication.exit can close this screen.
		GjApplication.getInstance().addActivity(this);

		// The dialog is created once and reused for every submit.
		if (pd == null) {// 初始化进度条
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}

		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		setContentView(R.layout.activity_edit_iden);
		iden_back = (LinearLayout) findViewById(R.id.iden_back);
		save = (TextView) findViewById(R.id.iden_save);
		edit_iden = (EditText) findViewById(R.id.edit_iden);

		iden_back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iden_back:
			this.finish();
			break;
		case R.id.iden_save:
			final String iden = edit_iden.getText().toString().trim();
			if (iden.equals("")) {
				Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// 15位数字，或17位数字加一位数字或X
			if (!Pattern.compile("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)").matcher(iden).matches()) {
				Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断网络
			if (!Network.checkNetWork(getApplicationContext())) {
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// Nothing is posted until the user confirms.
			dialog(iden);
			break;
		}
	}

	// 身份证号填写之后不可更改，先确认
	public void dialog(final String iden) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您输入的身份证号填写之后将不可更改，请确认无误");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				postEditIden(iden);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This class never sends -101 itself; the handler is also passed to
			// HttpUtils.doPostAsyn.
			case -101:// 网络异常
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case 100:// 成功
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "更改身份证号成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the calling screen that the number was saved.
				setResult(RESULT_OK);
				finish();
				break;
			case 200:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "更改身份证号失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void postEditIden(final String iden) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", SharedPreferencesMgr.getString("id", ""));
			jsonObject.put("token", SharedPreferencesMgr.getString("token", ""));
			jsonObject.put("paperwork", iden);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Shown before the request and dismissed in each handled code.
		pd.show();
		HttpUtils.doPostAsyn("http://app.rental.example/tenant.php/home/Tenant/ver_112_update_info", jsonObject.toString(), handler, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				// Stays null if decryption throws, which leads to code 200.
				String text = null;
				try {
					text = new AESCrypt().decrypt(result);// 进行解密
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message mes = new Message();
				// Defaults to failure. Only a decrypted reply with status success switches it to
				// 100 and saves the values.
				mes.what = 200;
				try {
					if (text != null && new JSONObject(text).optString("status").equals("success")) {
						// 资料页读这两个值：身份证号，和已填写（不能再改）
						SharedPreferencesMgr.setString("paperwork", iden);
						SharedPreferencesMgr.setString("idenChange", "1");
						mes.what = 100;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// UI work goes through the handler, which was created with the Activity on the
				// main thread.
				handler.sendMessage(mes);
			}
		});
	}
}
