/*
 * Drills from buildings to units to rooms. The "title" extra picks the level: the unit-info title
 * means units, and anything else means buildings. onCreate calls initView before getData because
 * getData reads mBuildId and mTitle, which initView sets. The callback posts the parsed list to
 * handler, which refills mList (the list shared with FloorAdapter).
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.FloorAdapter;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorActivity extends Activity {

	private ListView mFloorListView;
	private List<RoomEntty> mList;
	/**
	 * The only message code handler acts on.
	 */
	private static final int UPDATE_ADAPTER = 17;
	private FloorAdapter mAdapter;
	/**
	 * Parent id from the "buildId" extra, sent as the request's ID.
	 */
	private String mBuildId;
	/**
	 * Compared with the unit-info title to choose the endpoint and what a row tap does.
	 */
	private String mTitle;
	private TextView mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floor);
		initView();
		getData();
	}

	/**
	 * 变量初始化
	 */
	private void initView() {
		mList = new ArrayList<RoomEntty>();
		mFloorListView = (ListView) findViewById(R.id.floorListView);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mAdapter = new FloorAdapter(FloorActivity.this, mList);
		mFloorListView.setAdapter(mAdapter);
		// 获取值
		if (getIntent().hasExtra("buildId")) {
			mBuildId = getIntent().getStringExtra("buildId");
		}
		if (getIntent().hasExtra("title")) {
			mTitle = getIntent().getStringExtra("title");
		}
		mTitleText.setText(mTitle);
		mFloorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// At unit level, a tap saves the unit id and name in shared preferences and opens
				// RoomActivity. At building level, it saves the building id and name and reopens
				// this activity with the unit-info title, so one screen serves both levels.
				if (mTitle.equals("单元信息")) {
					intent = new Intent(FloorActivity.this, RoomActivity.class);
					SharedPreferencesMgr.setString("UNITID", mList.get(position).getSuites_code());
					SharedPreferencesMgr.setString("UNITNAME", mList.get(position).getSuites_layer());
				} else {
					intent = new Intent(FloorActivity.this, FloorActivity.class);
					intent.putExtra("title", "单元信息");
					SharedPreferencesMgr.setString("BUILDINGID", mList.get(position).getSuites_code());
					SharedPreferencesMgr.setString("BUILDINGNAME", mList.get(position).getSuites_layer());
				}
				// Both targets get the row's id as buildId, which is the parent id for their own
				// request.
				intent.putExtra("buildId", mList.get(position).getSuites_code());
				startActivity(intent);
			}
		});
	}

	/**
	 * 回退函数
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ADAPTER:
				List<RoomEntty> list = (List<RoomEntty>) msg.obj;
				// Cleared before refilling, so an empty list leaves the screen blank instead of
				// showing old rows.
				mList.clear();
				if (list.size() > 0 && mAdapter != null) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * 获取楼栋或单元列表
	 */
	public void getData() {

		// 请求参数与url路径
		String body = "ID=" + mBuildId;
		String url;

		// Unit level asks the unit endpoint for the units of the building in mBuildId; otherwise
		// the building endpoint is queried.
		if (mTitle.equals("单元信息")) {
			url = "http://migj-api.example:11255/api/mainapi/GetUnit";
		} else {
			url = "http://migj-api.example:11255/api/mainapi/GetBuildings";
		}
		System.out.println( "获取"+ mTitle+"--》" + url + body);
		try {
			HttpUtils.doPostAsyn(url, body, handler, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					System.out.println("获取" + mTitle + "--》" + result);
					try {
						if (result != null && !result.equals("")) {
							JSONObject jobject = new JSONObject(result);
							String status = jobject.optString("status");
							Message msg = new Message();
							// Only status "0" with a non-empty data array builds a list. Otherwise
							// the blank message, whose what is 0, is sent, and handler ignores it.
							if (status.equals("0")) {
								JSONArray jsonArray = jobject.optJSONArray("data");
								if (jsonArray != null && jsonArray.length() > 0) {
									List<RoomEntty> list = new ArrayList<RoomEntty>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray.optJSONObject(i);
										// The server's ID and NAME are stored as RoomEntty's
										// suites_code and suites_layer, which the click listener
										// reads back.
										String suites_code = json.optString("ID");
										String name = json.optString("NAME");
										RoomEntty re = new RoomEntty();
										re.setSuites_code(suites_code);
										re.setSuites_layer(name);
										list.add(re);
									}
									msg = handler.obtainMessage(UPDATE_ADAPTER, list);
								}
							}
							handler.sendMessage(msg);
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

}
