/*
 * Shows one rent bill and lets the user pay it by WeChat, Alipay or an offline request. onCreate
 * reads the order id from the intent, then starts two asynchronous POSTs: one for the bill and one
 * for the list of payment types. Each callback turns the response into JSON, decrypting it with
 * AESCrypt when it is not already JSON, and stores the values in activity fields. It then posts a
 * numeric code to the single handler, which updates the views on the thread that created the
 * activity. The pay button opens a popup, and the chosen payment type starts the WeChat, Alipay or
 * offline-dialog flow, each of which ends in another handler code.
 */
package jin.example.migj.activity.news.bill;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jin.example.migj.R;
import jin.example.migj.adapter.PayTypeAdapter;
import jin.example.migj.entty.PayTypeEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.pay.PayResult;
import jin.example.migj.popupwindow.PayPopupwindow;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.whilte.BillDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房租明细
 */
public class RoomHistoryActivity extends Activity implements
		View.OnClickListener, BillDialog.BillDialogListener {

	private TextView mSuitText;
	private TextView mShowmarkLayout;
	private TextView mShowmarkLayout1;
	private LinearLayout markLayout;
	private TextView mTotalText;
	private TextView mRentText;
	private TextView mNetText;
	private TextView mStreetText;
	private TextView mTimeText;
	private TextView mTitle;

	private LinearLayout mTotalHistoryLayout;
	private LinearLayout mStatueLayout;
	private TextView mTotalHistoryText;
	private LinearLayout mPayLayout;
	private TextView mPayBtn;

	/**
	 * Bill values are assigned only in the bill-query callback and read only when the handler
	 * handles code 100, so they stay null until that message arrives.
	 */
	private String rent_total_cost;
	private String rent;
	private String network_fee;
	private String property_fee;
	private String time;
	private String suites_name;
	private String pay_status;

	/**
	 * Read from the intent in initView and sent by every request; if the extra is absent it stays
	 * null, and StringBuilder appends the text "null".
	 */
	private String order_id;
	private String remarks;

	/**
	 * The popup's list view receives the payment-type adapter when the handler gets code 1200, so
	 * the list is empty until that response has been parsed.
	 */
	private PayPopupwindow mPayPopupwindow;
	/**
	 * Filled by the Pay_type_Api callback in server order, so a row position in the popup indexes
	 * the same entry here; the list is only ever appended to.
	 */
	private List<PayTypeEntty> paytypelists = new ArrayList<PayTypeEntty>();
	private PayTypeAdapter paytypeAdapter;
	/**
	 * Confirmation dialog for offline payment; its buttons report to DialogonClick because this
	 * activity is passed in as its listener.
	 */
	private BillDialog dialog;
	/**
	 * Holds the server's msg text from the offline-payment response; it is shown as a toast when
	 * the handler gets code 112.
	 */
	private String mTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomhistory);
		// initView must run before getData, because it reads order_id from the intent and getData
		// sends that id.
		initView();
		getData();
		Pay_type_Api();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Passing this as the listener routes the dialog's button clicks to DialogonClick.
		dialog = new BillDialog(RoomHistoryActivity.this, R.style.Dialog, this);
		mTotalText = (TextView) findViewById(R.id.totalText);
		mRentText = (TextView) findViewById(R.id.rentText);
		mNetText = (TextView) findViewById(R.id.netText);
		mStreetText = (TextView) findViewById(R.id.streetText);
		mTimeText = (TextView) findViewById(R.id.timeText);

		mTotalHistoryLayout = (LinearLayout) findViewById(R.id.totalHistoryLayout);
		mStatueLayout = (LinearLayout) findViewById(R.id.statueLayout);
		mTotalHistoryText = (TextView) findViewById(R.id.totalHistoryText);
		mPayLayout = (LinearLayout) findViewById(R.id.payLayout);
		mTitle = (TextView) findViewById(R.id.title);
		mPayBtn = (TextView) findViewById(R.id.payBtn);
		mSuitText = (TextView) findViewById(R.id.suitText);
		mShowmarkLayout = (TextView) findViewById(R.id.showmarkLayout);
		mShowmarkLayout1 = (TextView) findViewById(R.id.showmarkLayout1);
		markLayout = (LinearLayout) findViewById(R.id.markLayout);

		mPayBtn.setOnClickListener(this);
		if (getIntent().hasExtra("order_id")) {
			order_id = getIntent().getStringExtra("order_id");
		}
		if (getIntent().hasExtra("title")) {
			String title = getIntent().getStringExtra("title");
			mTitle.setText(title);
		}

		// This listener handles only the cancel button; item selection is wired up separately once
		// the payment-type list arrives with code 1200.
		mPayPopupwindow = new PayPopupwindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.cancleBtn) {
					mPayPopupwindow.dismiss();
				}
			}
		});

		// Every dismissal path (cancel, item click, outside touch) ends here, which undoes the 0.7
		// window dimming set in onClick.
		mPayPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		this.finish();

	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// With no network the user only gets a toast, so the bill fields stay unset and the layout
		// keeps its defaults.
		if (!Network.checkNetWork(this.getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {
			// Form-encoded body, for example "user_id=7&order_id=42&token=abc", with the id and
			// token read from shared preferences.
			StringBuilder params = new StringBuilder();
			params.append("user_id=")
					.append(SharedPreferencesMgr.getString("id", "")).append("&")
					.append("order_id=").append(order_id).append("&")
					.append("token=")
					.append(SharedPreferencesMgr.getString("token", ""));

			try {
				System.out.println("房租账单接口--》https://api.rental.example/api/Accountbill/rent_account");
				HttpUtils.doPostAsyn(
						"https://api.rental.example/api/Accountbill/rent_account",
						params.toString(), handler, new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								// A response that is already valid JSON is used as is; otherwise
								// it is decrypted, and if decryption throws, the callback returns
								// without posting any message.
								String json = null;
								if (Constants.isJSONValid(result)) {
									json = result;
								} else {
									try {
										json = new AESCrypt().decrypt(result);
									} catch (Exception e) {
										json = null;
										e.printStackTrace();
										return;
									}
								}

								System.out.println("我的房租详情返回数据--》"
										+ json);
								Message msg = new Message();
								// An empty body skips parsing, so no message is sent and the
								// screen stays unchanged.
								if (!json.equals("")) {
									try {
										JSONObject jiaotiJson = new JSONObject(
												json);
										JSONObject account = jiaotiJson
												.optJSONObject("account");
										// Whether the account object is present decides the code:
										// 100 fills the views, while 101 reaches the handler's
										// default branch and changes nothing.
										if (account != null) {
											msg.what = 100;
											rent = account.optString("rent");
											network_fee = account
													.optString("network_fee");
											property_fee = account.optString("property_fee");
											rent = account.optString("rent");
											rent_total_cost = account
													.optString("rent_total_cost");
											time = account.optString("time");
											suites_name = account
													.optString("suites_name");
											pay_status = account
													.optString("pay_status");
											remarks = account
													.optString("remarks");
										} else {
											msg.what = 101;
										}
										// Posting to the handler moves the view updates into
										// handleMessage instead of running them inside the HTTP
										// callback.
										handler.sendMessage(msg);
									} catch (JSONException e2) {
										e2.printStackTrace();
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

	/**
	 * 支付成功通知接口
	 */
	private void sendBillData() {
		// Sent only after Alipay reports success; type is fixed at 1 and the empty callback
		// ignores the response, so a failed notification is never seen.
		StringBuilder params = new StringBuilder();
		params.append("user_id=")
				.append(SharedPreferencesMgr.getString("id", "")).append("&")
				.append("type=").append(1).append("&")
				.append("order_id=").append(order_id);
		System.out.println("ssss:"
				+ "https://api.rental.example/api/Edituser_id/edit_user_id"
				+ params);
		try {
			HttpUtils.doPostAsyn(
					"https://api.rental.example/api/Edituser_id/edit_user_id",
					params.toString(), handler, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
						}
					});
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付方式选择
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.payBtn) {
			// Dims the window to 0.7 alpha while the popup is open; the popup's dismiss listener
			// restores it to 1.
			mPayPopupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.7f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * 选择线下支付方式接口
	 */
	public void Under_Line() {
		// Called from the offline-payment dialog's confirm button; the dialog stays open until the
		// handler gets code 110 or 112.
		if (!Network.checkNetWork(this.getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {

			try {

				StringBuilder params = new StringBuilder();
				params.append("order_id=").append(order_id).append("&")
						.append("order_style=").append(1);// 1:房租订单
				System.out.println("线下支付："
						+ "https://api.rental.example/api/Offlinepays/index?"
						+ params);
				HttpUtils.doPostAsyn(
						"https://api.rental.example/api/Offlinepays/index",
						params.toString(), handler, new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								String json = null;
								if (Constants.isJSONValid(result)) {
									json = result;
								} else {
									try {
										json = new AESCrypt().decrypt(result);
									} catch (Exception e) {
										json = null;
										e.printStackTrace();
										return;
									}
								}
								System.out.println("线下支付：" + result);

								try {
									JSONObject jiaotiJson = new JSONObject(
											json);
									String status = jiaotiJson
											.optString("status");
									mTip = jiaotiJson.optString("msg");
									Message msg = new Message();
									// Any status other than "success" posts 112, which shows the
									// server's msg and keeps the activity open.
									if (status.equals("success")) {
										msg.what = 110;
									} else {
										msg.what = 112;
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
	}

	/**
	 * 提交支付宝支付
	 */
	private void Post_Aliay_Api() {

		// Unlike the other requests, this response is passed unchanged to btn_Alipay_com as the
		// order string, with no JSON check or decryption.
		if (!Network.checkNetWork(this.getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {

			try {

				StringBuilder params = new StringBuilder();
				params.append("order_id=").append(order_id).append("&")
						.append("order_style=").append(1);// 1:房租订单
				System.out
						.println("支付：" + "https://api.rental.example/api/Alipays/index?"
								+ params);
				HttpUtils.doPostAsyn(
						"https://api.rental.example/api/Alipays/index",
						params.toString(), handler, new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								btn_Alipay_com(result);
							}
						});
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * payV2 blocks until the payment UI finishes, so it runs on a new thread, and its result map
	 * is posted back to the handler under SDK_PAY_FLAG.
	 */
	private void btn_Alipay_com(final String orderstr) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask aliPay = new PayTask(RoomHistoryActivity.this);
				Map<String, String> result = aliPay.payV2(orderstr, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Shares the handler's switch with codes 100, 101, 105, 110, 112 and 1200, so it must stay
	 * different from all of them.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created with no Looper argument while the activity is being constructed, so it handles
	 * messages on that thread; every request callback and the Alipay thread report here through
	 * message codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The success notification is started asynchronously just before finish, and
					// its result is not awaited.
					sendBillData();
					Toast.makeText(RoomHistoryActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					RoomHistoryActivity.this.finish();
				} else {
					Toast.makeText(RoomHistoryActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 100:
				// pay_status "1" shows only the pay layout; any other value shows the history,
				// status and remark layouts instead.
				if (pay_status.equals("1")) {

					mTotalHistoryLayout.setVisibility(View.GONE);
					mStatueLayout.setVisibility(View.GONE);
					mPayLayout.setVisibility(View.VISIBLE);
					markLayout.setVisibility(View.GONE);
				} else {
					mTotalHistoryLayout.setVisibility(View.VISIBLE);
					mStatueLayout.setVisibility(View.VISIBLE);
					mPayLayout.setVisibility(View.GONE);
					markLayout.setVisibility(View.VISIBLE);
				}
				mTotalText.setText(rent_total_cost);
				mTotalHistoryText.setText(rent_total_cost);
				mRentText.setText(rent);
				mNetText.setText(network_fee);
				mStreetText.setText(property_fee);
				mTimeText.setText(time);
				mSuitText.setText(suites_name);
				// For a JSON null, optString returns the text "null", so both that text and an
				// empty string show the placeholder in both remark views.
				if (remarks.equals("null") || remarks.isEmpty()) {
					mShowmarkLayout.setText("暂无");
					mShowmarkLayout1.setText("暂无");
				}else {
					mShowmarkLayout.setText(remarks);
					mShowmarkLayout1.setText(remarks);
				}

				break;
			case 1200:
				// A new adapter is built over the shared list each time code 1200 arrives.
				paytypeAdapter = new PayTypeAdapter(RoomHistoryActivity.this,
						paytypelists);
				mPayPopupwindow.getListView().setAdapter(paytypeAdapter);
				paytypeAdapter.notifyDataSetChanged();
				// 添加监听器
				mPayPopupwindow.getListView().setOnItemClickListener(
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								paytypeAdapter.setSelectedIndex(position);
								paytypeAdapter.notifyDataSetChanged();
								System.out.println("你点击了第" + position
										+ "行,paytypelists:"
										+ paytypelists.get(position).id);

								// The type string picks the flow: "weixin", "alipay" or "xianxia";
								// any other type only closes the popup.
								String type = paytypelists.get(position).type;
								if (type.equals("weixin")) {
									getwxPayData();
								}

								if (type.equals("alipay")) {
									Post_Aliay_Api();
								}

								if (type.equals("xianxia")) {
									dialog.show();
								}

								// Dismissing the popup fires its dismiss listener, which restores
								// full window opacity.
								mPayPopupwindow.dismiss();
							}

						});
				break;
			case 105:
				// Builds the API from the appid that getwxPayData just stored, and sends a PayReq
				// made from the stored order fields only if checkWeixinPay succeeds.
				api = WXAPIFactory.createWXAPI(RoomHistoryActivity.this,
						appid, true);
				boolean ok = api.registerApp(appid);
				System.out.println("微信是否注册成功:" + (ok ? "成功" : "失败") + "ok:"
						+ ok);
				if (checkWeixinPay() == true) {
					PayReq req = new PayReq();
					req.appId = appid;
					req.partnerId = partnerid;
					req.prepayId = prepayid;
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.packageValue = packagestr;
					req.sign = sign;
					api.sendReq(req);
				}
				break;

			case 110:
				// Code 110 closes the offline dialog and finishes the activity after a success
				// toast.
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(RoomHistoryActivity.this, "申请线下支付成功", Toast.LENGTH_SHORT).show();
				RoomHistoryActivity.this.finish();
				break;
			case 112:
				// Code 112 closes the dialog but keeps the activity open, so the user can pick
				// another payment type.
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(RoomHistoryActivity.this, mTip, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Static, so it is shared across instances and replaced each time code 105 is handled; the
	 * fields below are filled by getwxPayData before it posts 105.
	 */
	private static IWXAPI api;
	private String appid;
	private String noncestr;
	private String partnerid;
	private String prepayid;
	private String timestamp;
	private String sign;
	private String packagestr;

	/**
	 * 支付类型列表
	 */
	private void Pay_type_Api() {

		if (!Network.checkNetWork(this.getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {

			String apiUrl = "https://api.rental.example/api/paytype/pay_list";
			try {
				// Sends a null body; the response must be a JSON array of objects, each with name,
				// type and id.
				HttpUtils.doPostAsyn(apiUrl, null, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						String json = null;
						if (Constants.isJSONValid(result)) {
							json = result;
						} else {
							try {
								json = new AESCrypt().decrypt(result);
							} catch (Exception e) {
								json = null;
								e.printStackTrace();
								return;
							}
						}
						System.out.println("支付列表：" + result);

						try {
							JSONArray jiaotiJson = new JSONArray(json);
							for (int i = 0; i < jiaotiJson.length(); i++) {
								// getString and getInt throw on a missing key, which ends the
								// loop; entries added before that stay in the list, but code 1200
								// is never posted.
								JSONObject payType = (JSONObject) jiaotiJson.get(i);

								PayTypeEntty entty = new PayTypeEntty();

								entty.name = payType.getString("name");
								entty.type = payType.getString("type");
								entty.id = payType.getInt("id");

								// Only the entry with id 0 starts with click__status true; for
								// example, ids [0, 2, 3] give true, false, false.
								if (payType.getInt("id") == 0) {
									entty.click__status = true;
								} else {
									entty.click__status = false;
								}
								paytypelists.add(entty);
							}
							handler.sendEmptyMessage(1200);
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

	/**
	 * 微信提交订单数据
	 */
	public void getwxPayData() {

		// Unlike the other requests, this runs without a network check; the order fields must sit
		// under responseData.app_response.
		StringBuilder params = new StringBuilder();
		params.append("order_id=").append(order_id).append("&")
				.append("order_style=").append(1);// 1:房租订单

		try {
			HttpUtils.doPostAsyn("https://api.rental.example/api/Wxpays/order_pay",
					params.toString(), handler, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {

							String json = null;
							if (Constants.isJSONValid(result)) {
								json = result;
							} else {
								try {
									json = new AESCrypt().decrypt(result);
								} catch (Exception e) {
									json = null;
									e.printStackTrace();
									return;
								}
							}

							System.out.println("微信支付返回数据--》" + json);
							try {
								JSONObject jsonobj = new JSONObject(json);

								JSONObject jsonobj1 = jsonobj
										.getJSONObject("responseData");

								JSONObject jsonobj2 = jsonobj1
										.getJSONObject("app_response");

								// Any missing key throws JSONException before code 105 is posted,
								// so a partial response never starts a payment.
								appid = jsonobj2.getString("appid");
								noncestr = jsonobj2.getString("noncestr");
								partnerid = jsonobj2.getString("partnerid");
								prepayid = jsonobj2.getString("prepayid");
								timestamp = jsonobj2.getString("timestamp");
								sign = jsonobj2.getString("sign");
								packagestr = jsonobj2.getString("packagestr");

								// The appid is also saved under "wxappid" in shared preferences,
								// so it can be read back outside this activity.
								SharedPreferencesMgr.setString("wxappid", appid);
								handler.sendEmptyMessage(105);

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

	/**
	 * 判断微信是否可以支付
	 * 
	 * @return
	 */
	private boolean checkWeixinPay() {

		// Each failed check shows its own toast and returns false, so the handler skips sendReq.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您未安装微信", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 微信支持APP支付的最低接口版本
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported == false) {
			Toast.makeText(this, "您的微信版本不支持APP支付", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public void DialogonClick(View v) {
		// The back button only closes the dialog; re_next starts the offline request, and the
		// handler closes the dialog when the reply arrives.
		switch (v.getId()) {
		case R.id.back:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.re_next:
			Under_Line();
			break;
		}
	}
}
