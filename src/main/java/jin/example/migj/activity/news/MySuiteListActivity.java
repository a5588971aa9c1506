/*
 * Shows the signed-in user's suites as a list and lets them pick one. onCreate sets up the list,
 * then posts the stored user id and token asynchronously. The callback decrypts any non-JSON reply
 * with AESCrypt, parses it into RoomEntty objects and posts them to the handler, which refills the
 * shared mListRoomName and refreshes the adapter. Tapping a row saves that room's details to
 * SharedPreferencesMgr, opens MainActivity and closes this screen.
 */
package jin.example.migj.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.MySuiteListAdapter;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MySuiteListActivity
 * @Description: 房间列表界面
 */
public class MySuiteListActivity extends Activity {
	/**
	 * Message code for a parsed room list; handleMessage ignores any other code.
	 */
	private static final int UPDATE_ADAPTER = 17;

	private MySuiteListAdapter mAdapter;
	/**
	 * The adapter receives this same list instance, so it is cleared and refilled rather than
	 * reassigned, and notifyDataSetChanged then shows the new rows.
	 */
	private List<RoomEntty> mListRoomName = new ArrayList<RoomEntty>();
	private ListView mMySuiteList;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysuitelist);
		initView();
		getDatas();
	}

	/**
	 * @Title 初始化界面
	 */
	public void initView() {
		// The null check keeps a repeated initView call from replacing an existing dialog.
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		mMySuiteList = (ListView) findViewById(R.id.mySuiteList);
		mAdapter = new MySuiteListAdapter(MySuiteListActivity.this,
				mListRoomName);
		mMySuiteList.setAdapter(mAdapter);
		mMySuiteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexing mListRoomName by position works because the adapter renders this same
				// list in the same order.
				String roomNum = mListRoomName.get(position).getRoomNum();
				String roomId = mListRoomName.get(position).roomIds;// suites_id
				// Each field of the tapped room is written under a fixed key before MainActivity
				// starts, so the selection travels through preferences rather than Intent extras.
				SharedPreferencesMgr.setString("suiteName", roomNum);
				SharedPreferencesMgr.setString("suiteId", roomId);
				SharedPreferencesMgr.setString("is_auth",
						mListRoomName.get(position).is_auth);
				SharedPreferencesMgr.setString("user_code",
						mListRoomName.get(position).user_code);
				SharedPreferencesMgr.setString("building_code",
						mListRoomName.get(position).getBuilding_code());
				SharedPreferencesMgr.setString("building_pwd",
						mListRoomName.get(position).getBuilding_pwd());
				SharedPreferencesMgr.setString("blue_key", mListRoomName
						.get(position).getBlue_key());
				SharedPreferencesMgr.setString("lock_type",
						mListRoomName.get(position).lock_type);
				SharedPreferencesMgr.setString("blue_mac",
						mListRoomName.get(position).blue_mac);

				SharedPreferencesMgr.setString("building_id",
						mListRoomName.get(position).buildingId);

				Intent mIntent = new Intent(MySuiteListActivity.this,
						MainActivity.class);

				startActivity(mIntent);
				// Finishing removes the list from the back stack, so Back from MainActivity does
				// not return here.
				finish();
			}
		});
	}

	/**
	 * @Title 返回
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * @Title 获得房间列表
	 */
	public void getDatas() {
		// The body is form-encoded; a missing id or token is sent as an empty value.
		String content = "user_id="
				+ SharedPreferencesMgr.getString("id", "")
				+ "&token="
				+ SharedPreferencesMgr.getString("token",
						"");
		try {
			HttpUtils
					.doPostAsyn(
							"https://api.example/tenant.php/home/Tenant/suite_list",
							content, handler, new HttpUtils.CallBack() {

								@Override
								public void onRequestComplete(String result) {
									String value = result;
									// responses that are not plain JSON are AES-encrypted
									if (!Constants.isJSONValid(value)) {

										AESCrypt myCrypt;
										// If decryption throws, the callback returns without
										// posting a message, so the list keeps its current rows.
										try {
											myCrypt = new AESCrypt();
											value = myCrypt.decrypt(result);
										} catch (Exception e) {
											e.printStackTrace();
											value = null;
											return;
										}

									}
									JSONObject json;
									try {
										json = new JSONObject(value);
										if (json != null) {
											// The array is read under the key "resulf". If it is
											// absent, an empty rooms list is still posted, and the
											// handler then empties the screen.
											JSONArray resulf = json
													.optJSONArray("resulf");

											List<RoomEntty> rooms = new ArrayList<RoomEntty>();
											if (null != resulf) {
												for (int i = 0; i < resulf
														.length(); i++) {
													JSONObject resulfData = resulf
															.optJSONObject(i);
													RoomEntty myInfo = new RoomEntty();
													myInfo.roomIds = resulfData
															.optString("suites_id");
													myInfo.buildingId = resulfData
															.optString("building_id");
													myInfo.blue_key = resulfData
															.optString("blue_key");
													myInfo.is_auth = resulfData
															.optString("is_auth");
													myInfo.lock_type = resulfData
															.optString("lock_type");
													myInfo.user_code = resulfData
															.optString("user_code");
													myInfo.blue_mac = resulfData
															.optString("blue_mac");
													myInfo.roomNum = resulfData
															.optString("suites_number");

													// The nested "build" object supplies the building
													// fields; its building_id overwrites the top-level
													// value set a few lines above.
													JSONObject building = resulfData
															.optJSONObject("build");

													myInfo.buildingId = building
															.optString("building_id");
													myInfo.buildingAddress = building
															.optString("building_address");
													myInfo.buildingName = building
															.optString("building_name");
													myInfo.building_code = building
															.optString("building_code");
													myInfo.building_pwd = building
															.optString("building_pwd");

													rooms.add(myInfo);
												}
											}
											Message message = new Message();
											// The callback builds its own list and hands it over
											// in the message, so the shared mListRoomName is only
											// changed inside handleMessage.
											message = handler.obtainMessage(
													UPDATE_ADAPTER, rooms);
											handler.sendMessage(message);

										}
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == UPDATE_ADAPTER) {
				List<RoomEntty> rooms = (List<RoomEntty>) msg.obj;
				// Clearing first makes each response replace the rows instead of appending to
				// them. For example, three rooms shown followed by a reply with zero rooms leaves
				// an empty list.
				mListRoomName.clear();

				if (rooms.size() > 0) {
					mListRoomName.addAll(rooms);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

}
