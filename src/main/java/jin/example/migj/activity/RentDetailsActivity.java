/*
 * Shows one rent bill. The order_id from the launching intent is posted with the stored user id
 * and token. The response, decrypted with AESCrypt when it is not plain JSON, is copied into a
 * BillEntty. The handler then renders it with showUi on code 100, so showUi reads fields the
 * callback has already set.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class RentDetailsActivity extends Activity {

	private LinearLayout rent_back;
	private TextView rend_wuye;
	private TextView rend_details_net;
	private TextView pay_rent;
	private TextView rend;
	private TextView rend_rent;
	private TextView rent_stutus;
	private TextView rent_starTime;
	private TextView rent_endTime;
	/**
	 * Shared between the network callback, which writes it, and showUi, which reads it after
	 * message 100.
	 */
	private BillEntty entty = new BillEntty();
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		// order_id comes from the caller; if the extra is missing, string concatenation sends the
		// text null in the request.
		order_id = getIntent().getStringExtra("order_id");
		initView();
		// The request starts only after initView has bound the views, so showUi can use them when
		// code 100 arrives.
		postRent();

	}

	private void initView() {
		setContentView(R.layout.activity_rent_details);
		rent_back = (LinearLayout) findViewById(R.id.rent_details_back);
		pay_rent = (TextView) findViewById(R.id.pay_details_rent);
		rend = (TextView) findViewById(R.id.details_rent);
		rend_rent = (TextView) findViewById(R.id.rend_details_rent);
		rend_wuye = (TextView) findViewById(R.id.rend_details_wuye);
		rend_details_net = (TextView) findViewById(R.id.rend_details_net);
		rent_starTime = (TextView) findViewById(R.id.rent_starTime);
		rent_endTime = (TextView) findViewById(R.id.rent_endTime);
		rent_stutus = (TextView) findViewById(R.id.rent_stutus);
		

		rent_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showUi() {

		pay_rent.setText(entty.rent_total_cost);
		rend.setText(entty.rent);
		rend_rent.setText(entty.pressure);
		rend_wuye.setText(entty.property_fee);
		rend_details_net.setText(entty.property_net);
		// Keeps the first ten characters of the server time value; a value shorter than ten
		// characters makes substring throw.
		rent_starTime.setText(entty.timeStart.substring(0, 10));

		rent_endTime.setText(entty.timeEnd.substring(0, 10));
		// pay_status 1 is shown as the unpaid label, and any other value, including an empty one,
		// as paid.
		if (entty.pay_status.equals("1")) {
			rent_stutus.setText("未支付");
		}else {
			rent_stutus.setText("已支付");
		}

	}

	/**
	 * Code 100 renders the bill and -101 reports a failed decryption; code 101, sent when resulf
	 * is not an object, falls to default and shows nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				showUi();
				break;
			case -101:
				Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void postRent() {

		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(RentDetailsActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
		else {
			String urlapth = "https://app.rental.example/tenant.php/home/rent/my_rent_details";
			// order_style is fixed at 1; user id and token come from preferences and default to
			// empty strings.
			String data = "id=" + SharedPreferencesMgr.getString("id", "") + "&order_id=" + order_id + "&order_style=1" + "&token="
					+ SharedPreferencesMgr.getString("token", "");

			try {
				HttpUtils.doPostAsyn(urlapth, data, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// json holds the text to parse, while result stays the raw response for
						// the empty check below.
						String json = result;
						if(!Constants.isJSONValid(result)){
							try {
								json =  new AESCrypt().decrypt(result);
							} catch (Exception e) {
								json = null;
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}
						Message msg = new Message();
						if (!result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								// optJSONObject returns null when resulf is missing or not an
								// object, which selects code 101 instead of filling entty.
								JSONObject jsonObject2 = jsonObject.optJSONObject("resulf");
								if (jsonObject2 != null) {
									msg.what = 100;
									entty.timeStart = jsonObject2.optString("time_start");
									entty.timeEnd = jsonObject2.optString("time_end");
									entty.rent = jsonObject2.optString("rent");
									entty.property_fee = jsonObject2.optString("property_fee");
									entty.property_net = jsonObject2.optString("network_fee");
									entty.pressure = jsonObject2.optString("pressure");
									entty.rent_total_cost = jsonObject2.optString("rent_total_cost");
									entty.roomnNumber = jsonObject2.optString("suites_number");
									entty.pay_status = jsonObject2.optString("pay_status");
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

		}
	}

}
