/*
 * Submits a visit request to the owner stored in preferences. commitData validates the form and
 * then calls postVisit, which shows the progress dialog and posts the form asynchronously. The
 * callback parses the JSON reply and sends 100 or 101 to handler, which dismisses the dialog and
 * shows the outcome on the UI thread. mTip carries the server's failure text from the callback to
 * the handler.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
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
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来访申请：向刚查到的业主（QueryActivity 存的 OWNERNAME/OWNERPHONE）提交访客信息，业主在来访申请列表里审批
 */
public class VisitActivity extends Activity implements View.OnClickListener {

	private LinearLayout mBackLayout;
	private TextView mOwnerText, mSubmitBtn;
	private EditText mNameEdit, mPhoneEdit, mReasonEdit;
	private ProgressDialog pd;
	/**
	 * Server message from the last failed submit; it is written in the HTTP callback just before
	 * message 101 is sent, and read by the handler.
	 */
	private String mTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit);
		GjApplication.getInstance().addActivity(this);
		// The dialog is created once here, shown only in postVisit, and dismissed in every handler
		// branch.
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		mBackLayout = (LinearLayout) findViewById(R.id.visit_back);
		mOwnerText = (TextView) findViewById(R.id.ownerText);
		mNameEdit = (EditText) findViewById(R.id.nameEdit);
		mPhoneEdit = (EditText) findViewById(R.id.phoneEdit);
		mReasonEdit = (EditText) findViewById(R.id.reasonEdit);
		mSubmitBtn = (TextView) findViewById(R.id.submitBtn);
		mOwnerText.setText(SharedPreferencesMgr.getString("OWNERNAME", ""));
		mBackLayout.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_back:
			finish();
			break;
		case R.id.submitBtn:
			commitData();
			break;
		}
	}

	private void commitData() {
		// The owner phone comes from preferences, not the form; without a prior owner lookup it is
		// empty, and the submit stops at the first check.
		String ownerPhone = SharedPreferencesMgr.getString("OWNERPHONE", "");
		String name = mNameEdit.getText().toString().trim();
		String phone = mPhoneEdit.getText().toString().trim();
		String reason = mReasonEdit.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one toast shows; for example,
		// an empty name together with a bad phone reports only the name.
		if (TextUtils.isEmpty(ownerPhone)) {
			Toast.makeText(this, "请先查询业主信息", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!MyTool.isMobileNO(phone)) {
			Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(reason)) {
			Toast.makeText(this, "来访事由不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {
			postVisit(ownerPhone, name, phone, reason);
		}
	}

	/**
	 * Created on the main thread with the default constructor, so handleMessage runs on the UI
	 * thread wherever the callback itself ran.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -101:// 网络异常
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			// Sent by the callback below when status is "0"; closing the screen ends the flow.
			case 100:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "来访申请已提交，请等待业主审批", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Keeps the form open for another try, showing the server text when there is any.
			case 101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(mTip) ? "提交失败" : mTip, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 提交来访申请
	 */
	private void postVisit(String ownerPhone, String name, String phone, String reason) {
		// The form body is built by plain concatenation in the order CommunityID, OwnerPhone,
		// Name, Phone, Reason, with CommunityID read from preferences.
		String params = "CommunityID=" + SharedPreferencesMgr.getString("CommunityID", "")
				+ "&OwnerPhone=" + ownerPhone + "&Name=" + name + "&Phone=" + phone + "&Reason=" + reason;
		pd.show();
		HttpUtils.doPostAsyn("http://api.example:11255/api/mainapi/Visit", params, handler, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Message message = new Message();
				// Defaults to failure, so a JSON error and any status other than "0" both end as
				// 101; a missing status reads as empty text and also fails.
				message.what = 101;
				try {
					JSONObject job = new JSONObject(result);
					if (job.optString("status").equals("0")) {
						message.what = 100;
					} else {
						mTip = job.optString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// mTip is assigned before sending, so the handler sees it when it processes 101.
				handler.sendMessage(message);
			}
		});
	}
}
