/*
 * Shows a signed-in user's bill history of one type and lets them narrow it by time. The type and
 * title come from the launching Intent. getData posts an async request and parses the JSON reply,
 * first decrypting it if it isn't already JSON. It then hands the result to the Handler, which
 * refills the shared mList that BillAdapter displays. The time popup's confirm button sets a
 * one-shot flag and calls getData again, so that request goes to the search endpoint with the
 * chosen time. Tapping a row opens a detail screen chosen by the same type.
 */
package jin.example.migj.activity.news.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.news.FaultSearchActivity;
import jin.example.migj.adapter.BillAdapter;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.popupwindow.TimePopupWindow;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillRecordActivity extends Activity implements View.OnClickListener{

	private ImageView mSearchImg;
	private ImageView mTimeImg;
	private TextView mTitle;
	private ListView mBillListView;
	private BillAdapter mAdapter;
	private List<BillEntty> mList;

	private TimePopupWindow mTimePopupWindow;
	/**
	 * Taken from the "type" extra and compared against "1" to "4"; it picks the detail screen on
	 * row tap, changes how rows are parsed, and is sent as the type parameter of both requests.
	 */
	private String mType;
	private String mTip;
	/**
	 * String flag rather than boolean; only the exact value "true" makes getData use the
	 * time-filtered endpoint, and getData always resets it to "false".
	 */
	private String isPopupwindow = "false";
	/**
	 * Message code for a parsed list; 101 is the code used when the reply status is not "success".
	 */
	private final static int UPDATE_ADAPTER = 17;
	private LinearLayout bill_one;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billrecord);
		initView();
		getData();
	}
	
	/**
	 * Runs on the thread that created the activity, so all changes to mList and the adapter happen
	 * here rather than in the network callback.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
				case UPDATE_ADAPTER:
	                //刷新适配器
					List<BillEntty> list = (List<BillEntty>) msg.obj;
					// The list is replaced, not appended to: a successful reply with zero items
					// still empties the screen, while bill_one stays hidden.
					mList.clear();
					if(list.size() > 0 && mAdapter != null){
						mList.addAll(list);
					}
					bill_one.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				break;
				// Sent when the reply status is anything but "success"; it clears existing rows
				// and shows bill_one instead of the list.
				case 101:
					if ((mList.size() > 0)) {
						mList.clear();
						mAdapter.notifyDataSetChanged();
					}
					bill_one.setVisibility(View.VISIBLE);
				break;
            }
        }

    };


	private void initView(){
		mBillListView = (ListView) findViewById(R.id.billListView);
		mTitle = (TextView) findViewById(R.id.title);
		mTimeImg = (ImageView) findViewById(R.id.timeImg);
		mSearchImg = (ImageView) findViewById(R.id.searchImg);
		bill_one = (LinearLayout)findViewById(R.id.bill_one);


		mTimeImg.setOnClickListener(this);
		mSearchImg.setOnClickListener(this);
		// mList is the same instance the adapter holds, so the handler must mutate it in place and
		// then call notifyDataSetChanged rather than assigning a new list.
		mList = new ArrayList<>();
		mAdapter = new BillAdapter(this, mList);
		mBillListView.setAdapter(mAdapter);

		if (getIntent().hasExtra("type")) {
			mType = getIntent().getStringExtra("type");
		}
		if (getIntent().hasExtra("title")) {
			String title = getIntent().getStringExtra("title");
			mTitle.setText(title);
		}
		// Each type maps to its own detail activity. Types 1 and 3 also pass the row's repairName,
		// and type 2 passes m_id as maintain_id.
		mBillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				if (mType.equals("1")) {
					intent = new Intent(BillRecordActivity.this, RoomHistoryActivity.class);
					intent.putExtra("title",mList.get(position).repairName);
				}
                if (mType.equals("2")) {//维修
					intent = new Intent(BillRecordActivity.this, RepairBillDetailActivity.class);
					intent.putExtra("maintain_id",mList.get(position).m_id);
				}

                if (mType.equals("3")) {
					intent = new Intent(BillRecordActivity.this, HydropowerHistoryActivity.class);
					intent.putExtra("title",mList.get(position).repairName);
				}

				if (mType.equals("4")) {//押金
					intent = new Intent(BillRecordActivity.this, DepositHistoryActivity.class);
				}
				// order_id is added for every type after the type-specific extras.
				intent.putExtra("order_id",mList.get(position).order_id);
				startActivity(intent);
			}
		});

		mTimePopupWindow = new TimePopupWindow(BillRecordActivity.this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancleBtn:
					mTimePopupWindow.dismiss();
					break;
				// The flag must be set before getData so that this one call builds the search
				// request using mTimePopupWindow.getTime().
				case R.id.sureBtn:
					mTimePopupWindow.dismiss();
					isPopupwindow = "true";
					getData();
					break;
				default:
					break;
				}
			}
		});

		//监听PopupWindow消失事件，使背景透明度变亮显
		mTimePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.7 dimming applied in onClick when the popup was shown; it covers
				// both the cancel and confirm paths, since both dismiss.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});


	}

	public void onBack(View view){
		finish();
	}
	/**
	 * Does nothing but show a toast when Network.checkNetWork reports no connection. Both branches
	 * send user_id and token from SharedPreferencesMgr. Only the time-filtered branch adds a where
	 * parameter.
	 */
	private void getData() {

		if(Network.checkNetWork(getApplicationContext())) {
			if (isPopupwindow.equals("true")) {
				// Parameters are concatenated unencoded into a form-style body, so the values from
				// getTime() and preferences go out exactly as stored.
				String reqParme = "user_id=" + SharedPreferencesMgr.getString("id", "")
						+ "&where=" + mTimePopupWindow.getTime() + "&token=" + SharedPreferencesMgr.getString("token", "")
						+ "&type=" + mType;
				String httpUrl = "https://admin.billing.example/api/Accountbill/client_search";


				try {
					System.out.println("历史账单列表接口--》"+httpUrl);
					HttpUtils.doPostAsyn(httpUrl, reqParme, handler,new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							// Replies that fail the JSON check are treated as encrypted. If
							// AESCrypt throws, result becomes null and the method returns below.
							if (!Constants.isJSONValid(result)) {
								try {
									result=new AESCrypt().decrypt(result);
								} catch (Exception e) {
									e.printStackTrace();
									result = null;
								}
							}
							System.out.println("历史账单列表返回数据--》"+result);


							Message msg = new Message();
							// A null or empty reply returns without sending any message, so the
							// list and bill_one keep whatever state they had.
							if(result==null || result.equals("")) {
								return;
							}
							try {
								JSONObject object = new JSONObject(result);
								String status = object.optString("status");
								mTip = object.optString("msg");
								// Only an exact "success" status produces a list; any other value,
								// including a missing status, which optString turns into an empty
								// string, leads to message 101.
								if (status.equals("success")) {
									JSONArray jArray = object.optJSONArray("content");
									List<BillEntty> list = new ArrayList<>();
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject obj = jArray.optJSONObject(i);
										String order_id = obj.optString("order_id");
										String title = obj.optString("title");
										String m_id = obj.optString("m_id");
										String order_type = obj.optString("order_type");
										String time = obj.optString("time");
										String total_cost = obj.optString("total_cost");
										String payment_type = obj.optString("pay_status");
										String roomnNumber = obj.optString("suites_name");
										BillEntty billEntty = new BillEntty();
										billEntty.building_name = title;
										// For type "4" the row shows a fixed label in place of the
										// title, and its amount comes from "pressure" instead of
										// "total_cost".
										if (mType.equals("4")) {
											billEntty.building_name = "押金";
											String ya = obj.optString("pressure");
											billEntty.rent_total_cost = ya;
										}else{
											billEntty.rent_total_cost = total_cost;
										}
										billEntty.order_id = order_id;
										billEntty.m_id = m_id;
										billEntty.payment_type = payment_type;
										// Type "2" rows always get payment_type "2", whatever
										// pay_status the server sent.
										if (mType.equals("2")) {
											billEntty.payment_type = "2";
										}
										billEntty.timeStart = time;
										billEntty.order_style = order_type;
										billEntty.roomnNumber = roomnNumber;
										list.add(billEntty);
									}
									// obtainMessage builds a message with what=UPDATE_ADAPTER and
									// obj=list, replacing the empty Message created earlier; that
									// earlier one is only used on the 101 path.
									msg = handler.obtainMessage(UPDATE_ADAPTER, list);
								} else {
									msg.what = 101;
								}
								handler.sendMessage(msg);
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
			} else {
				// Default request with no time filter, used on first load and after every reset of
				// the flag.
				String reqParme = "user_id=" + SharedPreferencesMgr.getString("id", "")
						+ "&type=" + mType +"&token=" + SharedPreferencesMgr.getString("token", "");

				String httpUrl = "https://admin.billing.example/api/Accountbill/account_record";

				try {
					System.out.println("历史账单列表接口--》"+httpUrl);
					// This callback repeats the decrypt, parse and dispatch steps of the
					// time-filtered branch field for field, so any change to the row mapping must
					// be made in both places.
					HttpUtils.doPostAsyn(httpUrl, reqParme, handler,new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							if (!Constants.isJSONValid(result)) {
								try {
									result=new AESCrypt().decrypt(result);
								} catch (Exception e) {
									e.printStackTrace();
									result = null;
								}
							}
							System.out.println("历史账单列表返回数据--》"+result);
							Message msg = new Message();
							if(result==null || result.equals("")) {
								return;
							}
							try {
								JSONObject object = new JSONObject(result);
								String status = object.optString("status");
								mTip = object.optString("msg");
								if (status.equals("success")) {
									JSONArray jArray = object.optJSONArray("content");
									List<BillEntty> list = new ArrayList<>();
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject obj = jArray.optJSONObject(i);
										String order_id = obj.optString("order_id");
										String title = obj.optString("title");
										String m_id = obj.optString("m_id");
										String order_type = obj.optString("order_type");
										String time = obj.optString("time");
										String total_cost = obj.optString("total_cost");
										String payment_type = obj.optString("pay_status");
										String roomnNumber = obj.optString("suites_name");
										BillEntty billEntty = new BillEntty();
										billEntty.building_name = title;
										if (mType.equals("4")) {
											billEntty.building_name = "押金";
											String ya = obj.optString("pressure");
											billEntty.rent_total_cost = ya;
										}else{
											billEntty.rent_total_cost = total_cost;
										}
										billEntty.order_id = order_id;
										billEntty.m_id = m_id;
										billEntty.payment_type = payment_type;
										if (mType.equals("2")) {
											billEntty.payment_type = "2";
										}
										billEntty.timeStart = time;
										billEntty.order_style = order_type;
										billEntty.roomnNumber = roomnNumber;
										list.add(billEntty);
									}
									msg = handler.obtainMessage(UPDATE_ADAPTER, list);
								} else {
									msg.what = 101;
								}
								handler.sendMessage(msg);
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
		} else {
			Toast.makeText(BillRecordActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
		// Reset synchronously, right after the request is queued; the callbacks never read the
		// flag, so a later refresh falls back to the unfiltered endpoint.
		isPopupwindow = "false";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeImg:
			// Dims the activity window to 0.7 alpha while the time popup is anchored at the
			// bottom; the popup's dismiss listener restores it.
			mTimePopupWindow.showAtLocation(v , Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.7f;
			getWindow().setAttributes(params);
			break;
		case R.id.searchImg:
			// Passes the current type on so the search screen can query the same kind of bill.
			Intent intent = new Intent(BillRecordActivity.this, FaultSearchActivity.class);
			intent.putExtra("type", mType);
			startActivity(intent);
			break;

		default:
			break;
		}
	}


}
