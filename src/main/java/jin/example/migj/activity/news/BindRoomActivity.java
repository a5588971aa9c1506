/*
 * Sends a room binding request. Community, building and unit names and ids come from preferences
 * saved by earlier screens, and the room name from the BuildingNumber extra; name and phone are
 * prefilled from the stored profile. Submitting runs the checks in a fixed order and, if all pass,
 * posts a form string with the stored ids. The async reply is reduced to a Message code, 100 for
 * success or 101 for failure with the server text in mTip, and the handler shows the result.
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
 * 绑定房间：屋苑、楼栋、单元（前几页存的偏好）和房间（BuildingNumber），填姓名电话后提交绑定申请
 */
public class BindRoomActivity extends Activity implements View.OnClickListener {

	private LinearLayout mBackLayout;
	private TextView mCommunityText, mBuildingText, mUnitText, mRoomText, mSubmitBtn;
	private EditText mNameEdit, mPhoneEdit;
	private ProgressDialog pd;
	/**
	 * Null when the extra is absent, in which case commitData refuses to submit.
	 */
	private String mRoomName;
	/**
	 * Server message from a failed reply, read by the handler for code 101.
	 */
	private String mTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindroom);
		GjApplication.getInstance().addActivity(this);
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// 没有房间时 RoomActivity 不传 BuildingNumber，也不更新 ROOMID
		if (getIntent().hasExtra("BuildingNumber")) {
			mRoomName = getIntent().getStringExtra("BuildingNumber");
		}
		mBackLayout = (LinearLayout) findViewById(R.id.bindroom_back);
		mCommunityText = (TextView) findViewById(R.id.communityText);
		mBuildingText = (TextView) findViewById(R.id.buildingText);
		mUnitText = (TextView) findViewById(R.id.unitText);
		mRoomText = (TextView) findViewById(R.id.roomText);
		mNameEdit = (EditText) findViewById(R.id.nameEdit);
		mPhoneEdit = (EditText) findViewById(R.id.phoneEdit);
		mSubmitBtn = (TextView) findViewById(R.id.submitBtn);

		mCommunityText.setText(SharedPreferencesMgr.getString("CommunityName", ""));
		mBuildingText.setText(SharedPreferencesMgr.getString("BUILDINGNAME", ""));
		mUnitText.setText(SharedPreferencesMgr.getString("UNITNAME", ""));
		mRoomText.setText(mRoomName);
		mNameEdit.setText(SharedPreferencesMgr.getString("name", ""));
		// The phone field defaults to the stored username.
		mPhoneEdit.setText(SharedPreferencesMgr.getString("username", ""));

		mBackLayout.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindroom_back:
			finish();
			break;
		case R.id.submitBtn:
			commitData();
			break;
		}
	}

	private void commitData() {
		String name = mNameEdit.getText().toString().trim();
		String phone = mPhoneEdit.getText().toString().trim();
		// Checks run in this order, and only the first failing one is shown.
		if (TextUtils.isEmpty(mRoomName)) {
			Toast.makeText(this, "没有可绑定的房间", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!MyTool.isMobileNO(phone)) {
			Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {
			postBind(name, phone);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -101:// 网络异常
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "绑定申请已提交，请等待审核", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 101:
				pd.dismiss();
				// Falls back to fixed text when the server sent no message.
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(mTip) ? "提交失败" : mTip, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 提交绑定申请
	 */
	private void postBind(String name, String phone) {
		// The ids come from preferences, not from extras, and the values are joined into one raw
		// form string.
		String params = "CommunityID=" + SharedPreferencesMgr.getString("CommunityID", "")
				+ "&BuildingID=" + SharedPreferencesMgr.getString("BUILDINGID", "")
				+ "&UnitID=" + SharedPreferencesMgr.getString("UNITID", "")
				+ "&RoomID=" + SharedPreferencesMgr.getString("ROOMID", "")
				+ "&Name=" + name + "&Phone=" + phone;
		pd.show();
		HttpUtils.doPostAsyn("http://api.example:11255/api/mainapi/BindRoom", params, handler, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Message message = new Message();
				// Failure by default, so a reply that is not JSON stays at 101.
				message.what = 101;
				try {
					JSONObject job = new JSONObject(result);
					// For this endpoint, status "0" means success.
					if (job.optString("status").equals("0")) {
						message.what = 100;
					} else {
						// Set before sendMessage, so the handler can read it when it handles 101.
						mTip = job.optString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		});
	}
}
