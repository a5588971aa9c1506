/*
 * Looks up a property owner by the phone number typed into the search field and shows what the
 * server returns. A search click hides the keyboard and posts the stored community ID and the
 * typed phone through HttpUtils.doPostAsyn. The callback parses the JSON reply into the activity's
 * string fields and sends code 100 or 101 to the handler, which then fills the detail layout or
 * shows the hint. The visit button passes the name and phone from the last successful search to
 * VisitActivity through SharedPreferencesMgr, and these are null before any search succeeds.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivity extends Activity implements View.OnClickListener {

	private EditText mQueryEdit;
	private TextView mSearchBtn,mShowHintText,mVisitBtn,mRoomText,mUnitText,mFloorText,mAreaText,mPhoneText,mUserNameText;
	private ImageView mAvatarImg;
	private ProgressDialog pd;
	/**
	 * These fields are written by the request callback and read later, in handleMessage for code
	 * 100 and in onClick for the visit button.
	 */
	private String mCommunityName,mBuildingName,mUnitName,mRoomName,
	mName,mPhone,mPhoto2,mTip;
	private LinearLayout messageLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		initView();
	}

	private void initView() {
		// The dialog is built only once, so a repeated initView call reuses it instead of creating
		// another.
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		mQueryEdit = (EditText) findViewById(R.id.queryEdit);
		mSearchBtn = (TextView) findViewById(R.id.searchBtn);
		mShowHintText = (TextView) findViewById(R.id.showHintText);
		mVisitBtn = (TextView) findViewById(R.id.visitBtn);
		mRoomText = (TextView) findViewById(R.id.roomText);
		mUnitText = (TextView) findViewById(R.id.unitText);
		mFloorText = (TextView) findViewById(R.id.floorText);
		mAvatarImg = (ImageView) findViewById(R.id.avatarImg);
		mAreaText = (TextView) findViewById(R.id.areaText);
		mPhoneText = (TextView) findViewById(R.id.phoneText);
		mUserNameText = (TextView) findViewById(R.id.userNameText);
		messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
		mSearchBtn.setOnClickListener(this);
		mVisitBtn.setOnClickListener(this);
	}
	
	public void onBack(View v){
		finish();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchBtn:
			hideSoftInputView();
			getData();
			break;
		case R.id.visitBtn:
			// 查到的业主，来访申请页读这两个值
			SharedPreferencesMgr.setString("OWNERNAME", mName);
			SharedPreferencesMgr.setString("OWNERPHONE", mPhone);
			startActivity(new Intent(this, VisitActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 关闭软键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		// The keyboard is hidden only when the window is not set to keep it hidden and a view has
		// focus, because the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 获取业主信息
	 */
	public void getData(){
		String CommunityID = SharedPreferencesMgr
				.getString("CommunityID", "");
		// The body is a plain query string that is not URL-encoded. For example, community ID "7"
		// and typed text "5551234" give "CommunityID=7&Phone=5551234", and with no stored ID it
		// becomes "CommunityID=&Phone=5551234".
		String params = "CommunityID=" + CommunityID + "&Phone="
				+ mQueryEdit.getText().toString();
		System.out.println("获取业主信息--》http://owner-api.example:11255/api/mainapi/GetOwner" + params);
		// The dialog is dismissed only in the handler's 100 and 101 cases.
		pd.show();
		try {
			HttpUtils.doPostAsyn("http://owner-api.example:11255/api/mainapi/GetOwner", params, handler,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							System.out.println("获取业主信息--》" + result);
							// A null result or a reply that fails to parse sends nothing to the
							// handler.
							if (result != null) {
								try {
									JSONObject job = new JSONObject(result);
									String status = job.optString("status");
									// The callback only stores fields and posts a code, and all
									// view updates happen in handleMessage.
									Message message = new Message();
									// Status "0" means an owner was found. Any other status keeps
									// the server's message in mTip and reports code 101.
									if (status.equals("0")) {
										JSONObject res = job.optJSONObject("data");
										mName = res.optString("Name");
										mPhone = res.optString("Phone");
										mCommunityName = res.optString("CommunityName");
										mName = res.optString("Name");
										mName = res.optString("Name");
										mBuildingName = res.optString("BuildingName");
										mUnitName = res.optString("UnitName");
										mRoomName = res.optString("RoomName");
										mPhoto2 = res.optString("Photo2");
										message.what = 100;
									} else {
										mTip = job.optString("message");
										message.what = 101;
									}
									handler.sendMessage(message);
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
	
	/**
	 * A Handler created without a Looper is bound to the thread that creates the activity, so
	 * handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				pd.dismiss();
				mShowHintText.setVisibility(View.GONE);
				messageLayout.setVisibility(View.VISIBLE);
				mUserNameText.setText(mName);
				mPhoneText.setText(mPhone);
				mAreaText.setText(mCommunityName);
				mFloorText.setText(mBuildingName);
				mUnitText.setText(mUnitName);
				mRoomText.setText(mRoomName);
				// Photo2 is a base64 image. If it cannot be decoded, stringtoBitmap returns null
				// and the image view is cleared.
				mAvatarImg.setImageBitmap(stringtoBitmap(mPhoto2));
				break;
			case 101:
				pd.dismiss();
				mShowHintText.setVisibility(View.VISIBLE);
				messageLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 将base64字符转化为bitmap
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			// Malformed base64 makes decode throw, which is caught here. Bytes that are not an
			// image make decodeByteArray return null, so the caller gets either a bitmap or null.
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
