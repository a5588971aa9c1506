/*
 * Lists the user's bills in a pull-to-refresh list, reloaded from the server on every resume and
 * on each pull-down. postBill posts the stored user id and token, decrypts the reply with AESCrypt
 * when it is not plain JSON, and turns each entry of the "content" array into a BillEntty. It
 * hands the list to the handler as UPDATE_ADAPTER; a reply without that array sends 101, and a
 * decrypt failure sends -101. The handler replaces billEntties in place, which the adapter was
 * built on, and shows or hides the empty view bill_one. The adapter reports a tapped row through
 * billClic, and the public static posiChange flag, which this class only clears, makes onStart set
 * that row's payment_type to "2".
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.BillAdapter;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshBase;
import jin.example.migj.library.PullToRefreshListView;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单列表
 * 
 */
public class BillActivity extends Activity implements BillAdapter.BillInterface {

	private final String mPageName = "BillActivity";
	private PullToRefreshListView bill_list;
	private LinearLayout bill_one;
	private BillAdapter adapter;
	private TextView bill_deles;
	/**
	 * The same list object is given to the adapter, so it is only cleared and refilled, never
	 * reassigned.
	 */
	private List<BillEntty> billEntties = new ArrayList<BillEntty>();
	public static boolean payis, posiChange;
	private ProgressDialog pd;
	/**
	 * True until the first pull-to-refresh and never reset afterwards. While it is true, a page-1
	 * load shows pd and later dismisses it.
	 */
	private boolean isTost = true;
	/**
	 * -1 means no row has been tapped. billClic sets it, and onStart consumes it.
	 */
	private int position = -1;
	private static final int UPDATE_ADAPTER = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		setContentView(R.layout.fragment_bill);
		initView();

	}

	public void initView() {
		// The dialog is created once and reused by every load.
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		bill_list = (PullToRefreshListView) findViewById(R.id.bill_list);
		bill_one = (LinearLayout) findViewById(R.id.bill_one);
		bill_deles = (TextView) findViewById(R.id.bill_deles);
		adapter = new BillAdapter(this, billEntties);
		ListView lv = bill_list.getRefreshableView();
		lv.setDivider(null);
		lv.setAdapter(adapter);
		// Allows only pull-down from the top, which is why onRefresh checks for the header.
		bill_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bill_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Switches off the progress dialog for this refresh and for all later ones.
				if (refreshView.isHeaderShown()) {
					isTost = false;
					bill_list.getLoadingLayoutProxy(true, false);
					postBill(1);
				}
			}
		});
		bill_deles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(BillActivity.this,
						BillHistoryActivity.class));
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ADAPTER:
				// msg.obj is the list built in postBill's callback.
				List<BillEntty> entties = (List<BillEntty>) msg.obj;

				billEntties.clear(); // 清空数据
				// An empty list still arrives as UPDATE_ADAPTER, so the list goes blank and
				// bill_one stays hidden. Only a reply without "content" shows bill_one.
				if (entties.size() > 0 && adapter != null) {
					billEntties.addAll(entties); // 添加数据
				}
				adapter.notifyDataSetChanged(); // 更新数据
				bill_list.onRefreshComplete();
				bill_one.setVisibility(View.GONE);
				break;
			// Sent when the reply has no "content" array. Clears the list and shows the empty
			// view.
			case 101:
				bill_list.onRefreshComplete();
				billEntties.clear();
				adapter.notifyDataSetChanged();
				bill_one.setVisibility(View.VISIBLE);
				break;
			case -101:
				// pd was shown only when isTost was true, so it is dismissed under the same
				// condition.
				if (isTost) {
					pd.dismiss();
				}
				bill_list.onRefreshComplete();
				bill_one.setVisibility(View.VISIBLE);
				Toast.makeText(BillActivity.this, "网路访问超时，请检查你的网络",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The shown callers always pass 1. The page value only decides whether the dialog is shown.
	 */
	private void postBill(final int page) {
		if (Network.checkNetWork(this)) {
			String pas = "user_id="
					+ SharedPreferencesMgr.getString("id", "")
					+ "&token="
					+ SharedPreferencesMgr.getString("token", "");
			try {
				System.out
						.println("获取账单提交数据--》https://admin.rental.example/api/Accountbill/account?user_id="
								+ SharedPreferencesMgr.getString("id", ""));
				// With page 1 and no pull-to-refresh yet, the dialog covers the request.
				if (page == 1 && isTost) {
					pd.show();
				}
				HttpUtils.doPostAsyn(
						"https://admin.rental.example/api/Accountbill/account",
						pas, handler, new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								// A response that fails isJSONValid is treated as AES-encrypted.
								// If decryption fails, the handler gets -101 as for a failed
								// connection.
								if (!Constants.isJSONValid(result)) {
									try {
										result = new AESCrypt().decrypt(result);
									} catch (Exception e) {
										e.printStackTrace();
										result = null;
										handler.sendEmptyMessage(-101);
										return;
									}
								}
								System.out.println("账单返回数据--》" + result);
								// what starts at 0. It becomes UPDATE_ADAPTER through
								// obtainMessage, or 101 when "content" is missing.
								Message msg = new Message();
								if (page == 1 && isTost) {
									// Dismissed before parsing, so the dialog closes even if the
									// JSON turns out to be bad.
									pd.dismiss();
								}
								// On a JSONException nothing is sent to the handler, so the list
								// and refresh state stay as they were.
								if (result != null) {
									try {
										JSONObject obj = new JSONObject(result);
										JSONArray array = obj
												.optJSONArray("content");
										if (array != null) {
											List<BillEntty> bills = new ArrayList<BillEntty>();
											for (int i = 0; i < array.length(); i++) {
												JSONObject json = array
														.optJSONObject(i);
												BillEntty entty = new BillEntty();
												entty.order_id = json
														.optString("order_id");
												entty.roomnNumber = json
														.optString("suites_name");
												entty.timeStart = json
														.optString("time");
												entty.rent_total_cost = json
														.optString("total_cost");
												entty.order_style = json
														.optString("order_type");
												entty.m_id = json
														.optString("m_id");
												entty.building_name = json
														.optString("title");
												// Every loaded bill starts as "1". Only onStart
												// changes one to "2", and the next reload resets it.
												entty.payment_type = "1";
												// 押金账单显示押金金额
												if (entty.order_style
														.equals("4")) {
													// For order type "4", the amount comes from
													// "pressure" instead of "total_cost".
													entty.rent_total_cost = json
															.optString("pressure");
													entty.building_name = "押金账单";
												}
												bills.add(entty);
											}
											msg = handler.obtainMessage(
													UPDATE_ADAPTER, bills);

										} else {
											msg.what = 101;
										}
										handler.sendMessage(msg);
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
		} else {
			// No request is made, and the current list stays behind the now-visible empty view.
			bill_one.setVisibility(View.VISIBLE);
			Toast.makeText(BillActivity.this, "请检查您的网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, including returns from other screens. The reply then overwrites
		// any payment_type that onStart changed.
		postBill(1);
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void billClic(int i) {
		// The row index into billEntties. It is valid only while the list has not been reloaded
		// since the tap.
		position = i;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so the change is displayed before postBill replaces the
		// list.
		if (posiChange) {
			posiChange = false;
			if (position != -1) {
				billEntties.get(position).payment_type = "2";
				position = -1;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
