/*
 * Shows the detail of one deposit bill and lets the user pay it by WeChat, Alipay or an offline
 * request. onCreate builds the views, popup and confirm dialog, then starts two requests: the bill
 * detail and the list of payment types. Each network callback parses the response, writes it into
 * activity fields, and posts a numbered message to the shared handler, which reads those fields
 * and updates views on the main thread. The payment flow runs in order: the pay button opens the
 * popup, a list item picks a payment type, and the result comes back to the handler as another
 * message code.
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
 * 押金账单详情
 */

public class DepositHistoryActivity extends Activity implements View.OnClickListener, BillDialog.BillDialogListener {
    /**
     * Detail views filled by handler case 100; mPayBtn is shown only while the bill is still
     * unpaid.
     */
    private TextView mTimeText,mDepositText,mSuitText, mShowmarkLayout,mPayBtn;
    /**
     * Bill values written by the getData callback before it sends message 100, so handleMessage
     * reads them only after they are set.
     */
    private String pressure;
    private String pay_status;
    private String time,remarks;
    private String suites_name;
    private LinearLayout mStatueLayout;
    /**
     * Bottom popup listing payment types; its list adapter and item clicks are attached only in
     * handler case 1200, after the type list arrives.
     */
    private PayPopupwindow mPayPopupwindow;
    private PayTypeAdapter paytypeAdapter;
    /**
     * Filled by Pay_type_Api, which appends to it; it runs only once, from onCreate, so entries
     * are not duplicated.
     */
    private List<PayTypeEntty> paytypelists = new ArrayList<PayTypeEntty>();
    /**
     * Confirmation dialog for offline payment; its button clicks arrive at DialogonClick because
     * this activity is passed as its listener.
     */
    private BillDialog dialog;
    /**
     * Read from the launching intent; if the extra is missing it stays null and is joined into
     * every request body as the text "null".
     */
    private String order_id;
    /**
     * Server message from the offline-payment response, shown as a toast by handler case 112.
     */
    private String mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getData, because it reads order_id from the intent, and getData
        // puts that id into its request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposithistory);
        initView();
        getData();
        Pay_type_Api();
    }

    private void initView() {
        dialog = new BillDialog(this, R.style.Dialog, this);
        mTimeText = findViewById(R.id.timeText);
        mDepositText = findViewById(R.id.depositText);
        mStatueLayout = findViewById(R.id.statueLayout);
        mSuitText = findViewById(R.id.suitText);
        mShowmarkLayout = findViewById(R.id.showmarkLayout);
        mPayBtn = findViewById(R.id.payBtn);
        mPayBtn.setOnClickListener(this);

        //订单id
        if (getIntent().hasExtra("order_id")) {
            order_id = getIntent().getStringExtra("order_id");
        }



        // This listener handles only the cancel button; choosing a payment type is wired
        // separately through the list view in handler case 1200.
        mPayPopupwindow = new PayPopupwindow(DepositHistoryActivity.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消
                if (v.getId() == R.id.cancleBtn) {
                    mPayPopupwindow.dismiss();
                }
            }
        });
        // Restores full window opacity on every dismissal, undoing the 0.7 dimming applied in
        // onClick, whether the popup closed by cancel or by choosing a type.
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
     * Closes the screen; the View argument is not used.
     */
    public void onBack(View view) {
        finish();
    }

    /*
* 获取押金账单详情
* */
    private void getData() {
        // Without a network connection, only a toast is shown and no request is sent, so the
        // detail views stay empty.
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(DepositHistoryActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Form-style body built by plain concatenation; the user id and token come from
        // SharedPreferencesMgr, and none of the values are URL-encoded.
        String str = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&order_id=" + order_id +  "&token=" + SharedPreferencesMgr.getString("token", "");

        try {
            System.out.println("押金账单接口--》https://admin.lodging.example/api/Accountbill/pressure_account");
            HttpUtils.doPostAsyn("https://admin.lodging.example/api/Accountbill/pressure_account", str, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // A response that is not valid JSON is treated as encrypted and passed through
                    // AESCrypt; if decryption throws, the callback returns without sending any
                    // message.
                    if (!Constants.isJSONValid(result)) {
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            return;
                        }
                    }
                    System.out.println("押金详情返回数据--》" + result);
                    Message msg = new Message();
                    // An empty response sends no message at all, so the handler is never told and
                    // the screen keeps its layout defaults.
                    if (!result.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject contentjson = jsonObject.optJSONObject("content");

                            // A missing "content" object yields what=101, which handleMessage has
                            // no case for, so nothing visible happens.
                            if(contentjson!=null){
                                msg.what=100;
                                pressure = contentjson.optString("pressure");
                                pay_status = contentjson.optString("pay_status");
                                time = contentjson.optString("time");
                                suites_name = contentjson.optString("suites_name");
                                remarks = contentjson.optString("remarks");

                            }else{
                                msg.what=101;
                            }

                            // Sent only after all five fields are assigned; a JSONException while
                            // parsing skips the send.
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
    /**
     * 添加缴纳支付账单
     */
    private void sendBillData() {
        // Called only after an Alipay success, with type 4 and the order id; the response is
        // ignored, and the activity finishes right after the call.
        String str = "user_id=" + SharedPreferencesMgr.getString("id", "") +
                 "&type=" + 4
                +"&order_id="+order_id;

        System.out.println("ssss:" + "https://admin.lodging.example/api/Edituser_id/edit_user_id" + str);
        try {
            HttpUtils.doPostAsyn("https://admin.lodging.example/api/Edituser_id/edit_user_id", str, handler, new HttpUtils.CallBack() {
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

    // 线下支付
    public void Under_Line() {
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(DepositHistoryActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // order_style=4 is sent to the offline, Alipay and WeChat endpoints alike, together with
        // the same order id.
        String str = "order_id=" + order_id + "&order_style=4";
        try {
            System.out.println("线下支付：" + "https://admin.lodging.example/api/Offlinepays/index?" + str);
            HttpUtils.doPostAsyn("https://admin.lodging.example/api/Offlinepays/index", str.toString(), handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    String result1 = "";
                    // Same decode rule as getData: plain JSON is used as is, anything else is
                    // decrypted, and a decrypt failure ends the callback silently.
                    if (Constants.isJSONValid(result)) {
                        result1 = result;
                    } else {
                        try {
                            result1 = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result1 = null;
                            return;
                        }
                    }
                    System.out.println("线下支付：" + result);

                    try {
                        JSONObject jsonObject = new JSONObject(result1);
                        String status = jsonObject.optString("status");
                        mTip = jsonObject.optString("msg");
                        Message msg=new Message();
                        // Only the exact status "success" gives 110, which closes the screen; any
                        // other status gives 112, which shows the server's msg text.
                        if(status.equals("success")){
                            msg.what=110;
                        }else{
                            msg.what=112;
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payBtn:
                // Shows the payment popup at the bottom of the window and dims the window to 70%
                // opacity; the popup's dismiss listener resets it to 1.
                mPayPopupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();

                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                break;


            default:
                break;
        }

    }

    //------------------------------------------------支付------------------------------------------------------------------------------------------------------------
    /**
     * 支付宝支付接口
     */
    private void Post_Aliay_Api() {
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(DepositHistoryActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same order parameters as Under_Line; the server reply is taken as the Alipay order
        // string.
        String str = "order_id=" + order_id + "&order_style=4";
        try {
            System.out.println("支付：" + "https://admin.lodging.example/api/Alipays/index?" + str);
            HttpUtils.doPostAsyn("https://admin.lodging.example/api/Alipays/index", str.toString(), handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // The raw response goes to the Alipay SDK without the JSON check and
                    // decryption used by the other endpoints.
                    btn_Alipay_com(result);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * 支付宝支付
     */
    private void btn_Alipay_com(final String orderstr) {
        // payV2 waits until the Alipay flow ends, so it runs on a new thread, and its result map
        // is posted back as what=1 for handling on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(DepositHistoryActivity.this);
                // 调用支付接口，获取支付结果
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
//-----------------------------------------微信支付---------------------------------------------------
    // IWXAPI 是第三方app和微信通信的openapi接口
    private static IWXAPI api;
    /**
     * WeChat pay parameters filled by getwxPayData and copied into the PayReq in handler case 105.
     */
    private String sign;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String packagestr;
    private String timestamp;
    private void Pay_type_Api() {
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(DepositHistoryActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The type list is requested with no body, so it does not depend on the user or the
            // order.
            HttpUtils.doPostAsyn("https://admin.lodging.example/api/paytype/pay_list", null, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    String result1 = "";

                    if (Constants.isJSONValid(result)) {
                        result1 = result;
                    } else {
                        try {
                            result1 = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result1 = null;
                            return;
                        }
                    }

                    System.out.println("支付列表：" + result);

                    try {
                        // Expects a JSON array of objects with name, type and id. For example,
                        // [{id:0,type:"alipay"},{id:1,type:"weixin"}] gives two entries with only
                        // the first marked click__status true. A missing key throws partway,
                        // keeping the earlier entries but never sending 1200.
                        JSONArray array = new JSONArray(result1);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            PayTypeEntty tp = new PayTypeEntty();
                            tp.name = object.getString("name");
                            tp.type = object.getString("type");
                            tp.id = object.getInt("id");
                            if (object.getInt("id") == 0) {
                                tp.click__status = true;
                            }else{
                                tp.click__status = false;
                            }
                            paytypelists.add(tp);

                        }
                        // Sent once, after every entry is added, so the adapter is built from the
                        // complete list.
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
    /**
     * 微信支付返回数据
     */
    public void getwxPayData() {
        // Unlike the other payment calls, no network check runs here; a failed request simply
        // leads to no 105 message.
        String str = "order_id=" + order_id + "&order_style=4";

        try {
            HttpUtils.doPostAsyn("https://admin.lodging.example/api/Wxpays/order_pay", str, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    String json = "";
                    if (Constants.isJSONValid(result)) {
                        json = result;
                    } else {
                        try {
                            json = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            json = null;
                            return;

                        }
                    }
                    System.out.println("微信支付返回数据--》" + json);
                    try {
                        JSONObject jsonobject = new JSONObject(json);
                        // The seven pay parameters sit two levels down, under responseData then
                        // app_response; a missing level or key throws JSONException and stops the
                        // payment.
                        JSONObject jsonobjectres = jsonobject.getJSONObject("responseData").getJSONObject("app_response");


                        // 微信支付参数
                        appid = jsonobjectres.getString("appid");
                        noncestr = jsonobjectres.getString("noncestr");
                        partnerid = jsonobjectres.getString("partnerid");
                        prepayid = jsonobjectres.getString("prepayid");
                        timestamp = jsonobjectres.getString("timestamp");
                        sign = jsonobjectres.getString("sign");
                        packagestr = jsonobjectres.getString("packagestr");
                        //存本地
                        SharedPreferencesMgr.setString("wxappid", appid);
                        // 105 is sent only after all seven fields are assigned, so the handler
                        // builds the PayReq from one complete response.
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

    private boolean checkWeixinPay() {
        // Returns false with a toast when WeChat is missing or its API level is below the
        // threshold; in either case no pay request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(DepositHistoryActivity.this, "您未安装微信", Toast.LENGTH_SHORT).show();
            return false;

        }
        // 判断手机微信的版本是否支持API
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Toast.makeText(DepositHistoryActivity.this, "您的微信版本不支持APP支付", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }
    /**
     * Created while the activity is constructed on the main thread, so it runs there and is the
     * one place where views are touched after network replies.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // pay_status "1" shows the pay button and hides the status layout; every other
                // value does the reverse.
                case 100:
                    mDepositText.setText(pressure);
                    mTimeText.setText(time);
                    mSuitText.setText(suites_name);
                    if (pay_status.equals("1")) {
                        mStatueLayout.setVisibility(View.GONE);
                        mPayBtn.setVisibility(View.VISIBLE);

                    } else {
                        mStatueLayout.setVisibility(View.VISIBLE);
                        mPayBtn.setVisibility(View.GONE);
                    }
                    // optString gives the text "null" for a JSON null, so both that and an empty
                    // string show the placeholder text.
                    if (remarks.equals("null") || remarks.isEmpty()){
                        mShowmarkLayout.setText("暂无");
                    }else {
                        mShowmarkLayout.setText(remarks);

                    }


                    break;
                // Offline request accepted: the confirm dialog is closed and the screen finishes.
                case 110:
                    //线下支付申请成功
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    Toast.makeText(DepositHistoryActivity.this, "申请线下支付成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Offline request refused: the dialog closes but the screen stays, so the user can
                // try another payment type.
                case 112:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    Toast.makeText(DepositHistoryActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    break;
                // Built once, when the type list arrives; until then the popup list has no adapter
                // and item clicks do nothing.
                case 1200:
                    // 支付类型列表
                    paytypeAdapter = new PayTypeAdapter(DepositHistoryActivity.this, paytypelists);
                    mPayPopupwindow.getListView().setAdapter(paytypeAdapter);
                    paytypeAdapter.notifyDataSetChanged();
                    mPayPopupwindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The selected row is highlighted, then its type string picks the
                            // route: "weixin" fetches WeChat parameters, "alipay" fetches the
                            // Alipay order, "xianxia" opens the offline confirm dialog. Any other
                            // type does nothing beyond closing the popup.
                            paytypeAdapter.setSelectedIndex(position);
                            paytypeAdapter.notifyDataSetChanged();
                            System.out.println("你点击了第" + position + "行,paytypelists:" + paytypelists.get(position).id);
                            String type = paytypelists.get(position).type;
                            if (type.equals("weixin")) {
                                getwxPayData();
                            }
                            if (type.equals("alipay")) {
                                Post_Aliay_Api();

                            }
                            if(type.equals("xianxia")){
                                //线下支付
                                dialog.show();

                            }
                                // The popup closes after every choice, which also runs the dismiss
                                // listener and restores the window opacity.
                                mPayPopupwindow.dismiss();
                        }


                    });

                    break;

                case 1:
                    // 支付宝
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status code decides the outcome here; resultInfo is read but not
                    // used further in this method.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // The bill record is posted before finishing; because its callback does
                        // nothing, finishing does not wait for the server's answer.
                        sendBillData();
                        Toast.makeText(DepositHistoryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        // Any status other than 9000, including the user cancelling, shows this
                        // failure toast and leaves the screen open.
                        Toast.makeText(DepositHistoryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();


                    }
                    break;

                // The WeChat API is built and registered with the appid from the pay response, and
                // the request is sent only if checkWeixinPay passes. The outcome of the payment is
                // not handled in this activity.
                case 105:
                    // 微信
                    api = WXAPIFactory.createWXAPI(DepositHistoryActivity.this, appid, true);

                    boolean register = api.registerApp(appid);
                    System.out.println("微信是否注册成功:" + (register ? "成功" : "失败") + "ok:" + register);
                    if (checkWeixinPay()) {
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
            }
        }
    };

    @Override
    public void DialogonClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                //隐藏对话框
                if(dialog!=null){
                    dialog.dismiss();
                }

                break;

            case R.id.re_next:
                //点击线下支付实现
                Under_Line();


                break;
        }

    }
}
