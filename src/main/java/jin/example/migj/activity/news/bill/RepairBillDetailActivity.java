/*
 * Shows one repair bill and lets the user pay it through WeChat or Alipay. onCreate reads the bill
 * and order ids from the intent, then starts two async POSTs: one for the bill account and one for
 * the list of pay types. Each callback decrypts a non-JSON body with AESCrypt, stores the parsed
 * values in fields and posts a what-code to the handler, which updates the views on the UI thread.
 * Codes 100 and 101 answer the bill request, 1200 the pay types, 105 carries the WeChat parameters
 * and 1 the Alipay result. Choosing a row in the popup fetches signed payment data and hands it to
 * the matching SDK.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//维修订单详情
public class RepairBillDetailActivity extends Activity implements View.OnClickListener{

	private TextView maintenanceName,maintenanceCosts,mPayBtn,mSuitText,mShowmarkLayout;
	/**
	 * These are written on the HTTP callback in getData and read by handler case 100. mTip holds
	 * the server's msg text, which case 101 shows in a toast.
	 */
	private String maintain_id,order_id,mTip,maintain_total_cost,service_name,pay_status,suites_name,remarks;
	private LinearLayout mStatueLayout;
	/**
	 * Filled by the Pay_type_Api callback, which only appends, and backs the PayTypeAdapter built
	 * in case 1200.
	 */
	private List<PayTypeEntty> paytypelists=new ArrayList<PayTypeEntty>();
	private PayPopupwindow mPayPopupwindow;
	private PayTypeAdapter paytypeAdapter;
	
	/**
	 * Filled by getwxPayData from app_response and copied into the PayReq in case 105.
	 */
	private String appid,noncestr,partnerid,prepayid,timestamp,sign,packagestr;
	/**
	 * Created in case 105 and read by checkWeixinPay, so that check only runs after the handler
	 * has set it.
	 */
	private static IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repairbilldetail);
		// initView must run first, because getData puts the maintain_id that initView reads from
		// the intent into its parameters.
		initView();
		getData();
		// The bill request and the pay-type request run at the same time, and each has its own
		// handler code, so either may finish first.
		Pay_type_Api();
	}
	public void onBack(View v) {
		finish();
	}
	public void initView() {
		maintenanceName = (TextView) findViewById(R.id.maintenanceName);
		maintenanceCosts = (TextView) findViewById(R.id.maintenanceCosts);
		mStatueLayout=(LinearLayout) findViewById(R.id.statueLayout);
		mPayBtn=(TextView) findViewById(R.id.payBtn);
		mSuitText=(TextView) findViewById(R.id.suitText);
		mShowmarkLayout=(TextView) findViewById(R.id.showmarkLayout);
		mPayBtn.setOnClickListener(this);
		// If an extra is absent the id stays null, and string concatenation then sends the text
		// null as m_id or order_id.
		if(getIntent().hasExtra("maintain_id")){
			maintain_id=getIntent().getStringExtra("maintain_id");
		}
		if(getIntent().hasExtra("order_id")){
			order_id=getIntent().getStringExtra("order_id");
		}
		
		// This listener only handles the cancel button; row clicks are wired in case 1200, once
		// the adapter exists.
		mPayPopupwindow=new PayPopupwindow(RepairBillDetailActivity.this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancleBtn:
					mPayPopupwindow.dismiss();
					break;
				}
			}
		});
		
		// Undoes the 0.7 dimming set in onClick, whether the popup closed by cancel, by choosing a
		// row, or otherwise.
		mPayPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				//pop关闭后恢复之前透明
				WindowManager.LayoutParams lp = RepairBillDetailActivity.this.getWindow().getAttributes();
				lp.alpha=1.0f;
				getWindow().setAttributes(lp);
			}
		});
		
		
	}
	public void getData() { 

		// The user id and token come from SharedPreferences and default to empty strings; the
		// values are joined as form fields without escaping.
		String params = "user_id="+SharedPreferencesMgr.getString("id","") +"&token="+ SharedPreferencesMgr.getString("token","")+"&m_id="+maintain_id;
		
		System.out.println("https://api-host.example/api/Accountbill/maintain_account?m_id="+maintain_id);
		try {
			HttpUtils.doPostAsyn("https://api-host.example/api/Accountbill/maintain_account", params, handler, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String string) {
					// A response that is not JSON is treated as AES-encrypted and decrypted before
					// parsing; a failed decrypt ends the request here.
					if(!Constants.isJSONValid(string)){
						//不是json
						AESCrypt aesCrypt= new AESCrypt();
						try {
							string=aesCrypt.decrypt(string);
						} catch (Exception e) {
							e.printStackTrace();
							string=null;
							return;
						}
					}
					
					// One Message is built before parsing and sent with what set to 100 or 101.
					Message msg=new Message();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(string);
						System.out.println("维修账单详情返回："+string);
						if(jsonObject!=null){
							String status = jsonObject.optString("status");
							mTip = jsonObject.optString("msg");
							// Any status other than success, including a missing one (optString
							// gives ""), leads to case 101 and a toast with the server's msg.
							if(status.equals("success")){
								JSONObject jsonaccount = jsonObject.optJSONObject("account");
								
								maintain_total_cost = jsonaccount.optString("maintain_total_cost");
								service_name = jsonaccount.optString("service_name");
								pay_status = jsonaccount.optString("pay_status");
								suites_name = jsonaccount.optString("suites_name");
								remarks = jsonaccount.optString("remarks");
								
								// The fields are assigned before sendMessage, so the handler reads
								// the new values.
								msg.what=100;
								
							}else{
								msg.what=101;
							}
							
							handler.sendMessage(msg);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}catch (RuntimeException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	//消息机制
	private Handler handler= new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				maintenanceCosts.setText("￥"+maintain_total_cost);
				mSuitText.setText(suites_name);
				maintenanceName.setText(service_name);
				// A JSON null read by optString comes back as the text "null", so both that text
				// and an empty string show the placeholder.
				if(!remarks.equals("null")&&!remarks.isEmpty()){
					mShowmarkLayout.setText(remarks);
				}else{
					mShowmarkLayout.setText("暂无");
				}
				
				// A pay_status of "1" shows the pay button and hides the status layout; any other
				// value, for example "2", does the reverse.
				if(pay_status.equals("1")){
					mStatueLayout.setVisibility(View.GONE);
					mPayBtn.setVisibility(View.VISIBLE);
				}else{
					mStatueLayout.setVisibility(View.VISIBLE);
					mPayBtn.setVisibility(View.GONE);
				}
				
				break;
			case 101:
				Toast.makeText(RepairBillDetailActivity.this, mTip, Toast.LENGTH_SHORT).show();
			break;
			case 1200:
				// The adapter wraps paytypelists itself, so it lists every entry the pay-type
				// callback added.
				paytypeAdapter=new PayTypeAdapter(RepairBillDetailActivity.this, paytypelists);
				mPayPopupwindow.getListView().setAdapter(paytypeAdapter);
				paytypeAdapter.notifyDataSetChanged();
				
				mPayPopupwindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long rowId) {
						
						// The row is highlighted first, then its type string picks the provider; a
						// type other than weixin or alipay only closes the popup.
						paytypeAdapter.setSelectedIndex(position);
						paytypeAdapter.notifyDataSetChanged();
						System.out.println("你点击了第"+position+"行,paytypelists:"+paytypelists.get(position).id);
						String pay_type = paytypelists.get(position).type;
						if(pay_type.equals("weixin")){
							getwxPayData();
						}
						if(pay_type.equals("alipay")){
							Post_Aliay_Api();
						}
						mPayPopupwindow.dismiss();
					}
				});
				break;
			case 1:
                 // msg.obj is the result map that payV2 returned on the worker thread in
                 // btn_Alipay_com.
                 PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                 payResult.getResult();
                 String resultStatus = payResult.getResultStatus();
                 // 判断resultStatus 为9000则代表支付成功
                 if (TextUtils.equals(resultStatus, "9000")) {
                     // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                     Toast.makeText(RepairBillDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                     // The screen closes only on status 9000; any other status leaves it open so
                     // the user can try again.
                     finish();
                 } else {
                     // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                     Toast.makeText(RepairBillDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                 }
				break;
			case 105:
				// The appid comes from the server response, and the API object is created and
				// registered again each time a WeChat payment starts.
				api = WXAPIFactory.createWXAPI(RepairBillDetailActivity.this, appid,true);
				boolean ok = api.registerApp(appid);
				System.out.println("微信是否注册成功:"+(ok?"成功":"失败")+"ok:"+ok);
				// The request is sent only when WeChat is installed and new enough; otherwise
				// checkWeixinPay has already shown a toast.
				if(checkWeixinPay()){
					PayReq req = new PayReq();
					
					req.appId =appid;
					req.partnerId = partnerid;
					
					req.prepayId = prepayid;
					
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.packageValue = packagestr;
					req.sign = sign;
					api.sendReq(req);
					
				}
				break;
			}
		};
	};
	//支付按钮点击后弹出支付方式选择
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payBtn:
			// The popup opens at the bottom, and the window is dimmed to 0.7 alpha until onDismiss
			// restores it.
			mPayPopupwindow.showAtLocation(v,
					Gravity.BOTTOM, 0, 0);
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha=0.7f;
			getWindow().setAttributes(lp);
			
			break;
		}
	}	
	//支付宝支付
	private void Post_Aliay_Api(){
		
		// With no network this shows a toast and sends no request.
		if(!Network.checkNetWork(getApplicationContext())){
			Toast.makeText(RepairBillDetailActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			return;
		}
			try {
				// order_style is fixed at 2, the same value getwxPayData sends.
				String params = "order_id="+order_id+"&order_style="+2;
				System.out.println("支付：https://api-host.example/api/Alipays/index?"+params);
				HttpUtils.doPostAsyn("https://api-host.example/api/Alipays/index", params.toString(), handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String string) {
					
						// The raw response goes straight to the Alipay SDK as the order string,
						// with no decryption or parsing.
						btn_Alipay_com(string);
					
					}
				});}catch (RuntimeException e1) {
					e1.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
	}
	//调起支付宝支付
	private void btn_Alipay_com(final String orderstr) {
        // payV2 blocks until the user leaves the Alipay screen, so it runs on a new thread and
        // returns its result to the handler as what 1; true asks the SDK to show its loading
        // indicator.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RepairBillDetailActivity.this);
                Map<String, String> result = alipay.payV2(orderstr, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
	
	

	
	//获取支付方式列表
	private void Pay_type_Api(){
		
		
		if(!Network.checkNetWork(getApplicationContext())){
			Toast.makeText(RepairBillDetailActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// type=2 selects the pay-type list sent to this screen.
			HttpUtils.doPostAsyn("https://api-host.example/api/paytype/pay_list", "type="+2, handler, new HttpUtils.CallBack() {
				
				@Override
				public void onRequestComplete(String string) {
					String result = string;
					// The decrypted text goes into result, which is what gets parsed; the log line
					// still prints the received string.
					if(!Constants.isJSONValid(string)){
						//不是json
						AESCrypt aesCrypt= new AESCrypt();
						try {
							result=aesCrypt.decrypt(string);
						} catch (Exception e) {
							e.printStackTrace();
							result=null;
							return;
						}
					}
					System.out.println("支付列表："+string);
					
					JSONArray array;
					try {
						array = new JSONArray(result);
						
						// getString and getInt throw on a missing key, which stops the loop, skips
						// the 1200 message and keeps the entries added so far.
						for(int i=0;i<array.length();i++){
							JSONObject object=(JSONObject) array.get(i);
							PayTypeEntty payTypeEnty=new PayTypeEntty();
							payTypeEnty.name = object.getString("name");
							payTypeEnty.type = object.getString("type");
							payTypeEnty.id = object.getInt("id");
							// The entry with id 0 starts selected; every other entry starts
							// unselected.
							if(object.getInt("id")==0){
								payTypeEnty.click__status = true;
							}else{
								payTypeEnty.click__status = false;
							}
							
							paytypelists.add(payTypeEnty);
						}
						// Sent only after the whole array has been parsed.
						handler.sendEmptyMessage(1200);//成功
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		}catch (RuntimeException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
//获取微信支付参数
public void getwxPayData() { 
	
		
		String params = "order_id="+order_id+"&order_style="+2;
		try {
			HttpUtils.doPostAsyn("https://api-host.example/api/Wxpays/order_pay", params, handler, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String string) {
					if(!Constants.isJSONValid(string)){
						//不是json
						AESCrypt aesCrypt= new AESCrypt();
						try {
							string=aesCrypt.decrypt(string);
						} catch (Exception e) {
							e.printStackTrace();
							string=null;
							return;
						}
					}
					System.out.println("微信支付返回数据--》"+string);
					try {
						JSONObject jsonObject = new JSONObject(string);
						// The parameters sit at responseData.app_response, and a missing key
						// anywhere on that path throws, so no 105 message is sent.
						JSONObject responseData = jsonObject.getJSONObject("responseData");
						JSONObject app_response = responseData.getJSONObject("app_response");
						
						appid = app_response.getString("appid");
						noncestr = app_response.getString("noncestr");
						partnerid = app_response.getString("partnerid");
						prepayid = app_response.getString("prepayid");
						timestamp = app_response.getString("timestamp");
						sign = app_response.getString("sign");
						packagestr = app_response.getString("packagestr");
						
						// The appid is also saved under wxappid so other code can read it after
						// this screen.
						SharedPreferencesMgr.setString("wxappid", appid);
						
						handler.sendEmptyMessage(105);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
			});	
		}catch (RuntimeException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
/**
 * Returns false with a toast when WeChat is not installed or its supported API level is below the
 * threshold, and true otherwise; it reads the api object set in case 105.
 */
private boolean checkWeixinPay(){
	if (!api.isWXAppInstalled()) {
    	Toast.makeText(RepairBillDetailActivity.this, "您未安装微信", Toast.LENGTH_SHORT).show();
		return false;
	}
	// 570425345: 支持APP支付的最低微信API版本
	boolean isPaySupported =  api.getWXAppSupportAPI() >=  570425345;
	if(!isPaySupported){
		Toast.makeText(RepairBillDetailActivity.this, "您的微信版本不支持APP支付", Toast.LENGTH_SHORT).show();
		return false;
	}
	return true;
}
}
