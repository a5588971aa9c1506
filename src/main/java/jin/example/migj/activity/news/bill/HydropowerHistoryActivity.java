/*
 * Loads one water and electricity bill for the order id passed in the launching Intent, shows its
 * meter readings, prices and totals, and lets the user pay it by WeChat, Alipay or an offline
 * request. onCreate binds the views and then starts two asynchronous POSTs, one for the bill and
 * one for the list of payment types. Each HttpUtils callback accepts a reply that is either plain
 * JSON or AES-encrypted text, stores what it parsed in activity fields, and then posts a numbered
 * message to the single Handler, which makes all view changes. The payment type picked in the
 * popup decides the next request: WeChat parameters lead to message 105, an Alipay order string is
 * paid on a worker thread and reported back as message 1, and the offline dialog ends in message
 * 110 or 112.
 */
package jin.example.migj.activity.news.bill;

import android.annotation.SuppressLint;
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
 * Acts as the click listener for the pay button and as the BillDialog listener, so the dialog's
 * buttons are routed to DialogonClick.
 */
public class HydropowerHistoryActivity extends Activity implements View.OnClickListener,BillDialog.BillDialogListener{
    private PayTypeAdapter paytypeAdapter;
    /**
     * Filled by the Pay_type_Api callback and shared with the popup's adapter, so a clicked row
     * position indexes the same entry here.
     */
    private List<PayTypeEntty> paytypelists = new ArrayList<PayTypeEntty>();
    /**
     * Bill fields written by the getData callback just before message 100 is posted, and read only
     * by the handler's case 100.
     */
    private String order_id,water_total,ele_total,all_total_money,water_total_money,ele_total_money,water_price,ele_price,addtime,pay_status,suites_name;
    private String current_ele_number,current_water_number,pre_ele_number,pre_water_number,remarks ;
    /**
     * Static and created only in case 105, so checkWeixinPay must not run before a WeChat reply
     * has arrived.
     */
    private static IWXAPI api;
    /**
     * WeChat payment parameters copied from the getwxPayData reply and turned into a PayReq in
     * case 105.
     */
    private String appid,partnerid,prepayid,noncestr,timestamp,sign,packagestr;
    /**textview*/
    private TextView mTotalText,mWaterText,mUseWaterText,
            mWaterPriceText,mElectricText,mUseElectricText,
            mElectricPriceText,mTimeText,mPayBtn,mTotalHistoryText,
            mSuitText,mTitle,lastmonthuseElectricText,thismonthuseElectricText,lastmonthuseWaterText,
            thismonthuseWaterText,mShowmarkLayout,mShowmarkLayout1;
    /**linearlayout*/
    private LinearLayout mTotalHistoryLayout,mPayLayout,mStatueLayout,markLayout;
    /**pop*/
    private PayPopupwindow mPayPopupwindow;
    /**
     * Message text from the offline-payment reply, shown as the toast in case 112.
     */
    private String mTip;
    /**
     * Created in initView with this activity as its listener, and shown when the offline row is
     * picked.
     */
    private BillDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hydropowerhistory);
        // initView must run before getData, because it reads order_id from the Intent and getData
        // puts order_id into the request body.
        initView();
        getData();
        // Runs alongside getData; each reply posts its own message, so the bill and the payment
        // list can arrive in either order.
        Pay_type_Api();
    }
    /**初始化*/
    private void initView(){
        mTotalText = (TextView) this.findViewById(R.id.totalText);
        mWaterText = (TextView) this.findViewById(R.id.waterText);
        mUseWaterText = (TextView) this.findViewById(R.id.useWaterText);
        mWaterPriceText = (TextView) this.findViewById(R.id.waterPriceText);

        mElectricText = (TextView) this.findViewById(R.id.electricText);
        mUseElectricText = (TextView) this.findViewById(R.id.useElectricText);
        mElectricPriceText = (TextView) this.findViewById(R.id.electricPriceText);
        mTimeText = (TextView) this.findViewById(R.id.timeText);
        mPayBtn = (TextView) this.findViewById(R.id.payBtn);

        mTotalHistoryText = (TextView) this.findViewById(R.id.totalHistoryText);
        mTotalHistoryLayout = (LinearLayout) this.findViewById(R.id.totalHistoryLayout);
        mPayLayout = (LinearLayout) this.findViewById(R.id.payLayout);
        mStatueLayout = (LinearLayout) this.findViewById(R.id.statueLayout);
        mSuitText = (TextView) this.findViewById(R.id.suitText);
        mTitle = (TextView) this.findViewById(R.id.title);
        lastmonthuseElectricText = (TextView) this.findViewById(R.id.lastmonthuseElectricText);
        thismonthuseElectricText = (TextView) this.findViewById(R.id.thismonthuseElectricText);
        lastmonthuseWaterText = (TextView) this.findViewById(R.id.lastmonthuseWaterText);
        thismonthuseWaterText = (TextView) this.findViewById(R.id.thismonthuseWaterText);
        mShowmarkLayout = (TextView) this.findViewById(R.id.showmarkLayout);
        mShowmarkLayout1 = (TextView) this.findViewById(R.id.showmarkLayout1);
        markLayout = (LinearLayout) this.findViewById(R.id.markLayout);

        mPayBtn.setOnClickListener(this);
        // Without this extra, order_id stays null, and every request body built later will contain
        // the text "null" for it.
        if(getIntent().hasExtra("order_id")){
            order_id = getIntent().getStringExtra("order_id");
        }
        if(getIntent().hasExtra("title")){
            String title = getIntent().getStringExtra("title");
            mTitle.setText(title);
        }
        // The popup's own listener handles only the cancel button; row clicks are wired later in
        // case 1200, once the payment list exists.
        mPayPopupwindow = new PayPopupwindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancleBtn) {
                    mPayPopupwindow.dismiss();
                }
            }
        });
        // onClick dims the window to 0.7 alpha when the popup opens; this listener restores it to
        // 1 on every dismissal, whether by cancel or by a row click.
        mPayPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = HydropowerHistoryActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                HydropowerHistoryActivity.this.getWindow().setAttributes(lp);
            }
        });
        // Passing this as the listener makes the dialog's pay and back buttons call DialogonClick.
        dialog = new BillDialog(this,R.style.Dialog,this);
    }

    /**返回*/
    public void onBack(View v) {
        finish();
    }
    /**消息处理*/
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 100:
                    mTotalText.setText(all_total_money);
                    mTotalHistoryText.setText(all_total_money);
                    mWaterText.setText(water_total_money);
                    mElectricText.setText(ele_total_money);
                    mUseWaterText.setText(water_total);
                    mUseElectricText.setText(ele_total);
                    mWaterPriceText.setText(water_price);
                    mElectricPriceText.setText(ele_price);
                    mTimeText.setText(addtime);
                    mSuitText.setText(suites_name);
                    lastmonthuseElectricText.setText(pre_ele_number);
                    thismonthuseElectricText.setText(current_ele_number);
                    thismonthuseWaterText.setText(current_water_number);
                    lastmonthuseWaterText.setText(pre_water_number);
                    // A JSON null comes back from optString as the text "null", so both that and
                    // an empty value show the placeholder in the two remark views.
                    if(remarks.equals("null") || remarks.isEmpty()){
                        mShowmarkLayout.setText("暂无");
                        mShowmarkLayout1.setText("暂无");
                    }else{
                        mShowmarkLayout.setText(remarks);
                        mShowmarkLayout1.setText(remarks);
                    }


                    // "pay_status": 0->显示布局一； 1--》显示布局二
                    if(pay_status.equals("1")){
                        mTotalHistoryLayout.setVisibility(View.GONE);
                        mPayLayout.setVisibility(View.VISIBLE);
                        mStatueLayout.setVisibility(View.GONE);
                        markLayout.setVisibility(View.GONE);
                    }else{
                        mTotalHistoryLayout.setVisibility(View.VISIBLE);
                        mPayLayout.setVisibility(View.GONE);
                        mStatueLayout.setVisibility(View.VISIBLE);
                        markLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                // No bill content: nothing is changed, so the views keep the values from the
                // layout.
                case 101:
                    //没数据

                    break;
                case 1200:
                    //支付方式列表
                    paytypeAdapter = new PayTypeAdapter(HydropowerHistoryActivity.this, paytypelists);
                    mPayPopupwindow.getListView().setAdapter(paytypeAdapter);
                    paytypeAdapter.notifyDataSetChanged();
                    mPayPopupwindow
                            .getListView()
                            .setOnItemClickListener(
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Marks the clicked row as selected, then dispatches
                                            // on its type string; a type other than the three
                                            // below only closes the popup.
                                            paytypeAdapter.setSelectedIndex(position);
                                            paytypeAdapter.notifyDataSetChanged();
                                            System.out.println("你点击了第" + position + "行,paytypelists:" + paytypelists.get(position).id);
                                            String types =  paytypelists.get(position).type;
                                            if(types.equals("weixin")){
                                                //微信支付
                                                getwxPayData();
                                            }
                                            if(types.equals("alipay")){
                                                //支付宝支付
                                                Post_Aliay_Api();
                                            }
                                            if(types.equals("xianxia")){
                                                dialog.show();
                                            }
                                            // Closing the popup here also fires the dismiss
                                            // listener that brings the window alpha back to 1.
                                            mPayPopupwindow.dismiss();
                                        }
                                    });

                    break;
                // The offline request failed or was refused: the dialog is closed and the server's
                // msg text is shown.
                case 112:
                    //线下支付失败
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    Toast.makeText(HydropowerHistoryActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    break;
                case 105:
                    //微信支付返回数据
                    api = WXAPIFactory.createWXAPI(HydropowerHistoryActivity.this, appid, true);
                    boolean ok = api.registerApp(appid);
                    System.out.println("微信是否注册成功:" + (ok ? "成功" : "失败") + "ok:" + ok);
                    // Sends the request only if WeChat is installed and supports app payment;
                    // otherwise checkWeixinPay has already shown a toast.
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
                // Offline request accepted: the dialog is closed, a toast is shown and the
                // activity finishes.
                case 110:
                    //线下支付申请成功
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    Toast.makeText(HydropowerHistoryActivity.this, "申请线下支付成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                {
                    //支付宝支付返回数据
                    PayResult payResult = new PayResult((Map) msg.obj);
                    payResult.getResult();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        // The bill update is sent without waiting for its reply, and the activity
                        // finishes right after.
                        sendBillData();
                        Toast.makeText(HydropowerHistoryActivity.this, "支付成功" , Toast.LENGTH_SHORT).show();
                        finish();
                    } else {

                        Toast.makeText(HydropowerHistoryActivity.this, "支付失败" , Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        };
    };
    /**
     * Posts the stored user id, type 3 and the order id; the callback is empty, so the reply has
     * no effect on the screen.
     */
    private void sendBillData(){
        String sID = SharedPreferencesMgr.getString("id", "");
        String data = "user_id=" + sID + "&type=3" +"&order_id="+order_id;
        System.out.println("ssss:https://api.rental.example/api/Edituser_id/edit_user_id" + data);
        try {

            // 使用工具类去请求服务器
            HttpUtils.doPostAsyn("https://api.rental.example/api/Edituser_id/edit_user_id", data, handler, new HttpUtils.CallBack() {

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
     * Sends the offline-payment request for this order; called from the dialog's re_next button,
     * which leaves the dialog open until message 110 or 112 closes it.
     */
    public void Under_Line() {
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(HydropowerHistoryActivity.this, "请检查您的网络",
                    Toast.LENGTH_SHORT).show();
        } else {
            try {

                String data = "order_id=" + order_id + "&order_style=3";
                System.out.println("线下支付：https://api.rental.example/api/Offlinepays/index?"
                        + data);

                HttpUtils.doPostAsyn("https://api.rental.example/api/Offlinepays/index", data.toString(),
                        handler, new HttpUtils.CallBack(){
                            @Override
                            public void onRequestComplete(String result) {
                                String content;
                                // A reply that is not valid JSON is taken as encrypted and
                                // decrypted; if decryption throws, the callback returns without
                                // posting, so no message is sent and the dialog stays open.
                                if (Constants.isJSONValid(result)) {
                                    content = result;
                                } else {
                                    try {
                                        content = new AESCrypt().decrypt(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        content = null;
                                        return;
                                    }
                                }
                                System.out.println("线下支付："+result);
                                try {
                                    JSONObject json = new JSONObject(content);
                                    String status = json.optString("status");
                                    mTip = json.optString("msg");
                                    android.os.Message message = new android.os.Message();
                                    // Only the exact status "success" counts as accepted; any
                                    // other value, or a missing key read as "", leads to 112.
                                    if(status.equals("success")){
                                        message.what = 110;
                                    }else{
                                        message.what = 112;
                                    }

                                    // mTip is set before the message is sent, so case 112 always
                                    // shows the msg text from this reply.
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
        } );
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Requests the bill for order_id with the stored user id and token, both defaulting to "" when
     * absent, and hands the parsed fields to the handler through message 100 or 101.
     */
    private void getData(){
        if(!Network.checkNetWork(getApplicationContext())){
            Toast.makeText(HydropowerHistoryActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        }else{
            String data = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&order_id="+order_id+"&token="+SharedPreferencesMgr.getString("token","");
            try {
                System.out.println("水电账单接口--》https://api.rental.example/api/Accountbill/w_e_account");
                HttpUtils.doPostAsyn("https://api.rental.example/api/Accountbill/w_e_account", data, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result2) {
                        String result = result2;
                        // Plain JSON is kept as it is; anything else is decrypted, and a failed
                        // decryption leaves result null.
                        if(Constants.isJSONValid(result)){

                        }else {
                            try {
                                result = new AESCrypt().decrypt(result2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = null;
                            }
                        }
                        System.out.println("水电详情返回数据--》" + result);
                        Message message = new Message();
                        // A null or empty result posts no message at all, so the screen keeps its
                        // layout defaults.
                        if (result != null && !result.equals("")) {
                            JSONObject jsObject = null;
                            try {
                                // The bill sits under "content"; if that key is missing or not an
                                // object, message 101 is sent instead of 100.
                                jsObject = new JSONObject(result).optJSONObject("content");
                                if (jsObject != null) {

                                    message.what = 100;

                                    // optString never returns null, so a missing key becomes ""
                                    // and case 100 can call setText and equals on every field.
                                    water_total = jsObject.optString("water_total");
                                    ele_total = jsObject.optString("ele_total");
                                    all_total_money = jsObject.optString("all_total_money");
                                    water_total_money = jsObject.optString("water_total_money");
                                    ele_total_money = jsObject.optString("ele_total_money");
                                    water_price = jsObject.optString("water_price");
                                    ele_price = jsObject.optString("ele_price");
                                    addtime = jsObject.optString("addtime");
                                    suites_name = jsObject.optString("suites_name");
                                    pay_status = jsObject.optString("pay_status");

                                    current_ele_number = jsObject.optString("current_ele_number");
                                    current_water_number = jsObject.optString("current_water_number");
                                    pre_ele_number = jsObject.optString("pre_ele_number");
                                    pre_water_number = jsObject.optString("pre_water_number");
                                    remarks = jsObject.optString("remarks");

                                } else {//没数据
                                    message.what = 101;
                                }
                                // Posted only after every field is assigned, so case 100 always
                                // reads a complete set; a JSONException from an unparsable body
                                // skips the post.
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
    }

    @Override
    public void onClick(View v) {
        // Shows the payment popup at the bottom and dims the window; the popup's dismiss listener
        // undoes the dim.
        if(v.getId() == R.id.payBtn){
            mPayPopupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);

        }

    }
    /**支付宝请求*/
    private void Post_Aliay_Api() {
        // Requests an Alipay order string for this order, using the same order_style=3 as the
        // WeChat and offline requests.
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(HydropowerHistoryActivity.this, "请检查您的网络",
                    Toast.LENGTH_SHORT).show();
        } else {
            try {

                String data = "order_id=" + order_id + "&order_style=3" ;
                System.out.println("支付：https://api.rental.example/api/Alipays/index?"
                        + data);

                HttpUtils.doPostAsyn("https://api.rental.example/api/Alipays/index", data.toString(),
                        handler, new HttpUtils.CallBack() {
                            @Override
                            public void onRequestComplete(String result) {

                                // The reply is passed on as the order string without the JSON and
                                // decryption check the other callbacks apply.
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
     * payV2 blocks until the payment flow ends, so it runs on a new thread and the resulting Map
     * is handed to the handler as message 1.
     */
    private void btn_Alipay_com(final String orderstr) {//服务器返回的支付宝订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                // 支付宝支付

                PayTask alipay = new PayTask(HydropowerHistoryActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderstr, true);

                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                msg.obj = result;

                handler.sendMessage(msg);
            }

        };
        // A new thread is started for every Alipay attempt; nothing here stops two from running at
        // once.
        Thread alipayThread = new Thread(payRunnable);
        alipayThread.start();
    }
    /**获取支付列表*/
    private void Pay_type_Api() {
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(HydropowerHistoryActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            try {

                HttpUtils.doPostAsyn("https://api.rental.example/api/paytype/pay_list", null, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        String content;
                        if (Constants.isJSONValid(result)) {
                            content = result;
                        } else {
                            try {
                                content = new AESCrypt().decrypt(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                content = null;
                                // Returning here posts no message, so the popup list stays empty
                                // and clicking pay shows it with no rows.
                                return;
                            }
                        }
                        System.out.println("支付列表：" + result );
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(content);
                            // Each element must have name, type and id; getString and getInt throw
                            // on a missing key, which ends the loop with only the earlier entries
                            // added and no 1200 message.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject job = (JSONObject) jsonArray.get(i);
                                PayTypeEntty entry = new PayTypeEntty();//实体类
                                entry.name = job.getString("name");
                                entry.type = job.getString("type");
                                entry.id = job.getInt("id");
                                // The entry whose id is 0 is marked as the initially clicked one;
                                // all others start unmarked.
                                if(job.getInt("id") == 0){
                                    entry.click__status = true;
                                }else{
                                    entry.click__status = false;
                                }
                                // Entries are appended and the list is not cleared here, so every
                                // call adds to what is already there.
                                paytypelists.add(entry);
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
    /**微信支付返回数据*/
    public void getwxPayData() {
        String data = "order_id=" + order_id + "&order_style=3";
        try {
            // 使用工具类去请求服务器
            HttpUtils.doPostAsyn("https://api.rental.example/api/Wxpays/order_pay", data, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // Same handling as the other callbacks: JSON is used as it is, anything else
                    // is decrypted, and a failed decryption returns without posting.
                    if (Constants.isJSONValid(result)) {

                    } else {
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            return;
                        }
                    }
                    System.out.println("微信支付返回数据--》" + result);

                    JSONObject jsObject = null;
                    try {
                        // The parameters sit under responseData.app_response; a missing object or
                        // any missing key of the seven throws, and 105 is not sent.
                        jsObject = new JSONObject(result).getJSONObject("responseData").getJSONObject("app_response");

                        appid = jsObject.getString("appid");
                        noncestr = jsObject.getString("noncestr");
                        partnerid = jsObject.getString("partnerid");
                        prepayid = jsObject.getString("prepayid");
                        timestamp = jsObject.getString("timestamp");
                        sign = jsObject.getString("sign");
                        packagestr = jsObject.getString("packagestr");

                        // The appid is also saved under "wxappid" in SharedPreferencesMgr.
                        SharedPreferencesMgr.setString("wxappid",appid);

                        // Sent only after all seven fields are set, because case 105 reads them
                        // straight from the activity.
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
    /**判断是否装微信*/
    private boolean checkWeixinPay() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您未安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean ok = api.getWXAppSupportAPI() >= 0x22000001;
        if (!ok) {
            Toast.makeText(this, "您的微信版本不支持APP支付", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }
    @Override
    public void DialogonClick(View v) {
        // re_next starts the offline request and leaves the dialog open until the reply closes it;
        // back only closes the dialog.
        switch (v.getId()){
            //支付
            case R.id.re_next:
                Under_Line();
                break;
            //取消
            case R.id.back:
                if(dialog!=null){
                    dialog.dismiss();
                }
                break;

        }
    }


}
