/*
 * Shows the WiFi names and keys for the user's suites. onCreate binds an adapter to mList and
 * calls getData, which posts the stored user id and token. The callback decrypts the reply, builds
 * one WiFiEntty per element of its "resulf" array, and passes the list to handler. handleMessage
 * copies that list into mList in place and notifies the adapter, switching between the list and an
 * empty-state image.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.WiFiPwdAdapter;
import jin.example.migj.entty.WiFiEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiFiPwdActivity extends Activity {

	private ListView mWifiList;
	/**
	 * Shared with the adapter and changed only by clear and addAll in handleMessage, never
	 * reassigned, so the adapter always reads this same list.
	 */
	private List<WiFiEntty> mList;
	private ImageView icon_back,mEmptyImg;
	private final String mPageName = "WiFiPwdActivity";
	private static final int UPDATE_ADAPTER = 1;
	private WiFiPwdAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setScenarioType(this,  MobclickAgent.EScenarioType.E_UM_NORMAL);
		mWifiList = (ListView) findViewById(R.id.wifiList);
		mEmptyImg = (ImageView) findViewById(R.id.emptyImg);
		mList = new ArrayList<WiFiEntty>();
		icon_back = (ImageView) findViewById(R.id.icon_back);
		icon_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		mAdapter = new WiFiPwdAdapter(this, mList);
		mWifiList.setAdapter(mAdapter);
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private  Handler handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE_ADAPTER) {
				List<WiFiEntty> data = (List<WiFiEntty>) msg.obj;
				// The old rows are cleared first, so an empty reply such as "resulf": [] leaves no
				// stale entries and shows the empty image instead.
				mList.clear();
				if(data.size() > 0 && mAdapter != null) {
					mList.addAll(data);
					mWifiList.setVisibility(View.VISIBLE);
					mEmptyImg.setVisibility(View.GONE);
				} else {
					mWifiList.setVisibility(View.GONE);
					mEmptyImg.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 请求网络获取WIFi数据
	 */
	public void getData(){
		String param = "user_id=" + SharedPreferencesMgr.getString("id", "")
				+ "&token="+SharedPreferencesMgr.getString("token", "");
		try{
		HttpUtils.doPostAsyn("https://app.backend.example/tenant.php/home/wifiInfo/index", param, handler, new HttpUtils.CallBack(){

			@Override
			public void onRequestComplete(String result) {
				String res= null;
				try {
					res = new AESCrypt().decrypt(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If decryption fails or a JSONException is thrown (no "resulf" array, or any
				// element missing one of the four keys), the whole batch is dropped and nothing is
				// sent, so the screen keeps its previous state.
				if (res != null) {
					try {
						JSONObject json = new JSONObject(res);
						JSONArray resulf = json.getJSONArray("resulf");
						List<WiFiEntty> list = new ArrayList<WiFiEntty>();
						for (int i = 0; i < resulf.length(); i++) {
							JSONObject rl = resulf.getJSONObject(i);
							String building_name = rl.getString("building_name");
							String suites_number = rl.getString("suites_number");
							String ssid = rl.getString("ssid");
							String key = rl.getString("key");
							// Server fields map as follows: building_name to houses, suites_number
							// to suite, ssid to wifiName, and key to wifiPwd.
							WiFiEntty entty = new WiFiEntty();
							entty.setSuite(suites_number);
							entty.setHouses(building_name);
							entty.setWifiName(ssid);
							entty.setWifiPwd(key);
							list.add(entty);
						}
						// obtainMessage binds the message to this handler, so the list reaches
						// handleMessage on the handler's thread, where the views are updated.
						Message msg = handler.obtainMessage(UPDATE_ADAPTER,list);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		}catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
