/*
 * Shows the detail page of one maintenance order and lets the tenant cancel it, rate it, chat with
 * or call the assigned keeper, and pay by Alipay or WeChat. onCreate builds the views, then starts
 * two background POSTs: one loads the order, one loads the payment types. Every network callback
 * may first AES-decrypt a reply that is not valid JSON. It then stores the parsed values in fields
 * and posts a numbered message to the shared handler, which does all UI work on the main thread.
 * Payment is a chain: a pay-type pick in the popup fetches signed parameters, then a later handler
 * message launches the chosen SDK.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import jin.example.migj.adapter.FaultPhotoGridViewAdapter;
import jin.example.migj.adapter.PayTypeAdapter;
import jin.example.migj.entty.PayTypeEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.pay.PayResult;
import jin.example.migj.popupwindow.PayPopupwindow;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.CustomDialog1;
import jin.example.migj.view.MyGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity is its own click listener for the main buttons. Its String fields stay null until
 * the order detail reply succeeds.
 */
public class DeclarationDetailActivity extends Activity implements View.OnClickListener {

    private FaultPhotoGridViewAdapter mImgAdapter;
    private MyGridView mCGridview;
    /**
     * The same list instance is given to the grid adapter and to the full-screen viewer. getData
     * appends to it, and handler case 100 refreshes the grid, so it must never be replaced.
     */
    private ArrayList<String> mImagePathList = new ArrayList<String>();
    private TextView mEvaluate;
    private ImageView mBackImg;
    private TextView mRoomNameText,mMaintenanceNameText,mIsEnterText,mTimeText,mPriceText,
            mRemarksText,mKeepNameText,mCancleBtn,mRepairText,mComplete,mSignText,mPhoneText,mPayBtn;
    private LinearLayout mBtnLayout,mAvatarLayout;
    private ImageView mImage1,mImage2,mImage3,mImage4,mImage5;
    private TextView mHousekeeper,mDesignatedPersons,mPayBill;
    /**
     * Filled only on the order detail success path, from the background callback. They are read
     * later by handler case 100, by the chat, phone and pay actions, and by the payment requests
     * through order_id.
     */
    private String service_name,appointment,time_point,is_enter,keeper_id,complete_schedule,
            details,keeper,suites,price,building_id,suites_id,order_id,phone;
    /**
     * Written by background callbacks just before they post message 102 (or 101), and shown as the
     * toast text in handler case 102.
     */
    private String mTip;
    private PayPopupwindow mPayPopupwindow;
    private PayTypeAdapter paytypeAdapter;
    /**
     * Filled by Pay_type_Api's callback. The adapter built in handler case 1200 reads it, and the
     * pay popup's item listener indexes into it by position.
     */
    private List<PayTypeEntty> paytypelists = new ArrayList<PayTypeEntty>();
    /**
     * Taken from the launching intent. It becomes m_id in the detail and cancel requests and is
     * passed to EvaluateActivity.
     */
    private String maintainId;

    /**
     * Created afresh in handler case 105 from the appid the server returned. checkWeixinPay
     * dereferences it, so that check only runs after that case has set it.
     */
    private static IWXAPI api;
    /**
     * Signed WeChat order fields parsed by getwxPayData. Handler case 105 copies them one to one
     * into a PayReq.
     */
    private String appid,noncestr,packagestr,partnerid,prepayid,timestamp,sign;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declarationdetail);
        // initView must run before getData, because initView is where maintainId is read from the
        // intent and getData puts it into the request body.
        initView();
        getData();
        // Runs at the same time as getData. The two replies can arrive in either order, since each
        // posts a different message code.
        Pay_type_Api();
    }

    private void initView() {
        // The adapter keeps a reference to mImagePathList, which is still empty here. Images show
        // up only once getData fills the list and case 100 calls notifyDataSetChanged.
        mImgAdapter = new FaultPhotoGridViewAdapter(this, mImagePathList);
        mEvaluate = (TextView) findViewById(R.id.evaluate);
        mBackImg = (ImageView) findViewById(R.id.backImg);
        mRoomNameText = (TextView) findViewById(R.id.roomNameText);
        mMaintenanceNameText = (TextView) findViewById(R.id.maintenanceNameText);
        mIsEnterText = (TextView) findViewById(R.id.isEnterText);
        mTimeText = (TextView) findViewById(R.id.timeText);
        mPriceText = (TextView) findViewById(R.id.priceText);
        mRemarksText = (TextView) findViewById(R.id.remarksText);
        mCGridview = (MyGridView) findViewById(R.id.cGridview);
        mBtnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        mAvatarLayout = (LinearLayout) findViewById(R.id.avatarLayout);
        mKeepNameText = (TextView) findViewById(R.id.keepNameText);
        mCancleBtn = (TextView) findViewById(R.id.cancleBtn);
        mRepairText = (TextView) findViewById(R.id.repairText);
        mComplete = (TextView) findViewById(R.id.complete);
        mSignText = (TextView) findViewById(R.id.signText);
        mPhoneText = (TextView) findViewById(R.id.phoneText);
        mPayBtn = (TextView) findViewById(R.id.payBtn);
        mImage1 = (ImageView) findViewById(R.id.image1);
        mImage2 = (ImageView) findViewById(R.id.image2);
        mImage3 = (ImageView) findViewById(R.id.image3);
        mImage4 = (ImageView) findViewById(R.id.image4);
        mImage5 = (ImageView) findViewById(R.id.image5);
        mHousekeeper = (TextView) findViewById(R.id.housekeeper);
        mDesignatedPersons = (TextView) findViewById(R.id.designatedPersons);
        mPayBill = (TextView) findViewById(R.id.payBill);


        mEvaluate.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mAvatarLayout.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        mPhoneText.setOnClickListener(this);
        mCGridview.setAdapter(mImgAdapter);
        // Opens the large-picture viewer with the whole URL list, so swiping can start from the
        // tapped image.
        mCGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(DeclarationDetailActivity.this, ShowBigPictrues.class);
                intent.putExtra("list", mImagePathList);
                // The position is sent as a String extra, not an int, so the receiving screen has
                // to read it with getStringExtra.
                intent.putExtra("position", position+"");
                startActivity(intent);
            }
        });



        // If the extra is missing, maintainId stays null. String concatenation then sends the
        // literal text "m_id=null" in the requests.
        if (getIntent().hasExtra("maintainId")) {
            maintainId = getIntent().getStringExtra("maintainId");
        }




        // The popup's listener only reacts to a view with id cancleBtn, which dismisses the popup.
        // Picking a payment type is handled separately by the list listener set up in handler case
        // 1200.
        mPayPopupwindow = new PayPopupwindow(this, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancleBtn:
                        mPayPopupwindow.dismiss();
                        break;

                }
            }
        });
        // Undoes the 0.7 window dimming applied when payBtn opens the popup. This runs on every
        // kind of dismissal, including after a pay-type pick.
        mPayPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });



    }



    @Override
    public void onClick(View v) {
        // The evaluate, avatar, cancel, pay and phone views all route through this switch by view
        // id.
        switch (v.getId()) {
            case R.id.evaluate:
                // The button's action depends on its label, and handler case 100 sets that label
                // from complete_schedule. "取消订单" (cancel order) asks for confirmation first. "评价"
                // (rate) opens the rating screen. Any other label does nothing.
                String evaluate_txt = mEvaluate.getText().toString();
                if(evaluate_txt.equals("取消订单")){
                    final CustomDialog1.Builder builder = new CustomDialog1.Builder(DeclarationDetailActivity.this);
                    builder.setMessage("确定要取消订单吗？");
                    builder.setTitle("取消订单");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancleOrder only sends the request. Closing this screen happens
                            // later, in handler case 101, once the server reports success.
                            cancleOrder();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                if(evaluate_txt.equals("评价")){
                    // Passes maintainId, not the order_id used for payment, so the rating screen
                    // targets the maintenance record.
                    Intent intent = new Intent(DeclarationDetailActivity.this, EvaluateActivity.class);
                    intent.putExtra("maintainId",maintainId);
                    startActivity(intent);
                }

                break;
            case R.id.backImg:
                finish();
                break;
            case R.id.avatarLayout:
                // The chat-list save request is fire-and-forget. The chat screen opens right away
                // without waiting for the reply, and the keeper name goes in the "address" extra.
                saveData(keeper_id,building_id,suites_id);
                Intent intent = new Intent(DeclarationDetailActivity.this, ChatActivity.class);
                intent.putExtra("repairId", keeper_id);
                intent.putExtra("address", keeper);
                startActivity(intent);
                break;
            case R.id.cancleBtn:
                // Unlike the evaluate label path, this cancels at once with no confirmation
                // dialog.
                cancleOrder();
                break;
            case R.id.payBtn:
                // Dims the window behind the popup. The popup's dismiss listener brings alpha back
                // to 1.
                mPayPopupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                break;
            case R.id.phoneText:
                // Uses the keeper_mobile value from the detail reply. Handler case 100 makes this
                // view unclickable while the order is still at schedule "0".
                call2(phone);
                break;
        }

    }
    /**
     * 只拨打电话
     */
    public void call2(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));// 跳转到拨号界面，同时传递电话号码
        // Needed when starting an activity from a context that might not be an activity.
        // ACTION_DIAL only fills the dialer and does not place the call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Tells the server to record a chat-list entry that links the keeper, the current tenant (the
     * "id" preference, or empty), the suite and the building.
     */
    public void saveData(String keeper_id, String building_id, String suites_id){

        String data = "keeper_id=" + keeper_id+"&tenant_id="+ SharedPreferencesMgr.getString("id", "")+"&suites_id="+ suites_id+"&building_id="+ building_id;


        try {
            System.out.println("点击用户：" + data);
            // HttpUtils gets the handler as well as the callback. The callback below posts to that
            // handler itself.
            HttpUtils.doPostAsyn("https://admin.service-host.example/api/maintenance/chat_list_save",data,handler,new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // A reply that is not valid JSON is taken to be AES-encrypted and decrypted.
                    // If decryption throws, the callback returns quietly with no message.
                    if(!Constants.isJSONValid(result)){
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            return;
                        }
                    }
                    System.out.println("点击用户详情数据：" + result);


                    try {
                        // msg.what keeps its default of 0, and the handler has no case 0. So
                        // whatever the status is, this message causes no UI change.
                        Message msg = new Message();
                        JSONObject jsonobj = new JSONObject(result);
                        String status = jsonobj.optString("status");
                        if(status.equals("success")){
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

    /**
     * Cancels the maintenance order identified by maintainId, and sends the user id and token from
     * preferences. The result comes back as message 101 (success) or 102 (failure, toast mTip).
     */
    public void cancleOrder(){
        String data = "user_id=" + SharedPreferencesMgr.getString("id", "")+"&token="+SharedPreferencesMgr.getString("token", "")+"&m_id="+maintainId;


        // Only logs the URL with m_id. The real request sends user_id, token and m_id as a POST
        // body.
        System.out.println("取消维修订单参数:"+"https://admin.service-host.example/api/Newmaintenance/cancel_malfunction_order?m_id="+maintainId);
        try {
            HttpUtils.doPostAsyn("https://admin.service-host.example/api/Newmaintenance/cancel_malfunction_order",data,handler,new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    System.out.println("取消维修订单返回:" + result);
                    if(!Constants.isJSONValid(result)){
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            // A reply that cannot be decrypted shows a generic network-error toast
                            // through case 102, not the server's own message.
                            mTip = "网络连接异常，请稍候重试";
                            handler.sendEmptyMessage(102);
                            return;
                        }
                    }

                    try {
                        Message msg = new Message();
                        JSONObject jsonobj = new JSONObject(result);
                        String status = jsonobj.optString("status");
                        // Saved before the status check, so case 102 can show the server's
                        // explanation. Case 101 shows its own fixed text and ignores mTip.
                        mTip = jsonobj.optString("msg");
                        if(status.equals("success")){
                            // Case 101 shows a success toast, sets the isCancleRepairSuccess
                            // preference to true and closes this screen.
                            msg.what = 101;
                        } else {
                            msg.what = 102;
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

    /**
     * Loads the order detail for maintainId. On success it fills the String fields and the image
     * list, then posts 100; otherwise it posts 102 with the server message.
     */
    private void getData() {
        String data = "user_id=" + SharedPreferencesMgr.getString("id", "")+"&token="+SharedPreferencesMgr.getString("token", "")+"&m_id="+maintainId;

        try {
            HttpUtils.doPostAsyn("https://admin.service-host.example/api/Accountbill/maintain_housekeeper",data,handler,new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if(!Constants.isJSONValid(result)){
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            mTip = "网络连接异常，请稍候重试";
                            handler.sendEmptyMessage(102);
                            return;
                        }
                    }
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        if(jsonobj!=null){
                            Message msg = new Message();
                            String status = jsonobj.optString("status");
                            mTip = jsonobj.optString("msg");
                            // Any status other than "success" falls to code 102, and the fields
                            // keep whatever values they had.
                            if(status.equals("success")){
                                JSONObject object = jsonobj.optJSONObject("account");
                                service_name = object.optString("service_name");
                                appointment = object.optString("appointment");
                                time_point = object.optString("time_point");
                                is_enter = object.optString("is_enter");
                                details = object.optString("details");
                                keeper_id = object.optString("keeper_id");
                                complete_schedule = object.optString("complete_schedule");
                                keeper = object.optString("keeper");
                                suites = object.optString("suites");
                                // Field names do not match the keys. The price is read from the
                                // key "account" inside the "account" object, order_id from
                                // "account_id" and phone from "keeper_mobile".
                                price = object.optString("account");
                                building_id = object.optString("building_id");
                                suites_id = object.optString("suites_id");
                                order_id = object.optString("account_id");
                                phone = object.optString("keeper_mobile");
                                // The images come as one string holding a JSON-style array, not as
                                // a JSONArray, so they are parsed by hand below.
                                String urls = object.optString("maintenance_images");
                                // A length of 2 or less covers "[]" and the empty string, so no
                                // images are added. Example: ["a.jpg","b.jpg"] is 17 characters,
                                // so the block runs.
                                if(urls.length()>2){//"[]"：没有图
                                    // Removes the first and last characters. Example:
                                    // ["a.jpg","b.jpg"] becomes "a.jpg","b.jpg".
                                    String urlsWithoutBrackets  = urls.substring(1,urls.length()-1);

                                    // A plain comma split. It assumes no URL contains a comma;
                                    // such a URL would be broken into pieces.
                                    String[] imageAll = urlsWithoutBrackets.split(",");
                                    for(int i=0; i<imageAll.length; i++){
                                        String info = imageAll[i];
                                        // Removes each item's outer quote characters, so "a.jpg"
                                        // becomes a.jpg. Every occurrence of the fsd string
                                        // resource is then deleted from the result before it is
                                        // stored.
                                        String strBlank = info.substring(1,info.length()-1).replace(getResources().getString(R.string.fsd),"");
                                        mImagePathList.add(strBlank);
                                    }
                                }

                                // Case 100 reads the fields just set. They are written on the
                                // callback thread and then handed over through the message queue.
                                msg.what = 100;
                            } else {
                                msg.what = 102;
                            }
                            // The handler was created on the main thread during activity
                            // construction, so this message moves the UI update from the callback
                            // thread to the main thread.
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


    /**
     * The single main-thread dispatcher. 100 fills the detail view, 101 is a successful cancel,
     * 102 is an error toast, 1 is the Alipay result, 1200 means pay types are loaded, and 105
     * means the WeChat parameters are ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    mRoomNameText.setText(suites);
                    mMaintenanceNameText.setText(service_name);
                    // Date and time slot are joined with one space. A missing key gives an empty
                    // string on either side, not "null", because optString returns "" by default.
                    mTimeText.setText(appointment+" "+time_point);
                    mRemarksText.setText(details);
                    // Only "0" shows "否" (no). Any other value, including an empty one, shows "是"
                    // (yes).
                    if(is_enter.equals("0")){
                        mIsEnterText.setText("否");
                    } else {
                        mIsEnterText.setText("是");
                    }
                    // complete_schedule moves a five-step tracker forward. For each stage, the
                    // earlier step labels and circles turn black, the current one turns yellow,
                    // and the buttons that fit that stage are shown. A value outside 0, 1, 2, 3
                    // and 9 leaves the default layout untouched.
                    if(complete_schedule.equals("0")){
                        mPriceText.setText("待确认");
                        mPhoneText.setText("待指派");
                        mPhoneText.setClickable(false);
                        mSignText.setVisibility(View.GONE);
                        mBtnLayout.setVisibility(View.GONE);
                        mAvatarLayout.setVisibility(View.GONE);
                        // At stages 0 to 2 the evaluate view acts as the cancel button, and
                        // onClick reads its label to decide what to do.
                        mEvaluate.setVisibility(View.VISIBLE);
                        mEvaluate.setText("取消订单");
                        mEvaluate.setTextColor(getResources().getColor(R.color.red));
                        mHousekeeper.setTextColor(getResources().getColor(R.color.yellow));
                        mImage1.setBackgroundResource(R.drawable.circular_yellow_shape);
                    }
                    // Stage 1: a keeper is assigned. The avatar (chat) row and a tappable phone
                    // number appear, but the price is still pending.
                    if(complete_schedule.equals("1")){
                        mPriceText.setText("待确认");
                        mSignText.setVisibility(View.GONE);
                        mBtnLayout.setVisibility(View.GONE);
                        mAvatarLayout.setVisibility(View.VISIBLE);
                        mEvaluate.setVisibility(View.VISIBLE);
                        mPhoneText.setText(phone);
                        mPhoneText.setClickable(true);
                        mPhoneText.setTextColor(getResources().getColor(R.color.blue));
                        mEvaluate.setText("取消订单");
                        mEvaluate.setTextColor(getResources().getColor(R.color.red));
                        mHousekeeper.setTextColor(getResources().getColor(R.color.black));
                        mDesignatedPersons.setTextColor(getResources().getColor(R.color.yellow));
                        mImage1.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage2.setBackgroundResource(R.drawable.circular_yellow_shape);
                        mKeepNameText.setText(keeper);
                    }
                    // Stage 2: the price is known. The signature text and the button layout
                    // appear, and this is the only stage that makes mBtnLayout visible.
                    if(complete_schedule.equals("2")){
                        mPriceText.setText(price);
                        mSignText.setVisibility(View.VISIBLE);
                        mBtnLayout.setVisibility(View.VISIBLE);
                        mAvatarLayout.setVisibility(View.VISIBLE);
                        mEvaluate.setVisibility(View.VISIBLE);
                        mPhoneText.setText(phone);
                        mPhoneText.setClickable(true);
                        mPhoneText.setTextColor(getResources().getColor(R.color.blue));
                        mEvaluate.setText("取消订单");
                        mEvaluate.setTextColor(getResources().getColor(R.color.red));
                        mHousekeeper.setTextColor(getResources().getColor(R.color.black));
                        mDesignatedPersons.setTextColor(getResources().getColor(R.color.black));
                        mPayBill.setTextColor(getResources().getColor(R.color.yellow));
                        mImage1.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage2.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage3.setBackgroundResource(R.drawable.circular_yellow_shape);
                        mKeepNameText.setText(keeper);
                    }
                    // Stage 3: cancelling is no longer offered. The evaluate view is hidden and
                    // the button layout is collapsed.
                    if(complete_schedule.equals("3")){
                        mPriceText.setText(price);
                        mSignText.setVisibility(View.VISIBLE);
                        mEvaluate.setVisibility(View.GONE);
                        mBtnLayout.setVisibility(View.GONE);
                        mPhoneText.setText(phone);
                        mPhoneText.setClickable(true);
                        mPhoneText.setTextColor(getResources().getColor(R.color.blue));
                        mHousekeeper.setTextColor(getResources().getColor(R.color.black));
                        mDesignatedPersons.setTextColor(getResources().getColor(R.color.black));
                        mPayBill.setTextColor(getResources().getColor(R.color.black));
                        mRepairText.setTextColor(getResources().getColor(R.color.yellow));
                        mImage1.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage2.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage3.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage4.setBackgroundResource(R.drawable.circular_yellow_shape);
                        mKeepNameText.setText(keeper);
                    }
                    // Stage 9: the last step. The label switches to "评价" (rate), so onClick opens
                    // the rating screen instead of cancelling. The phone, avatar and sign views
                    // keep their layout defaults.
                    if(complete_schedule.equals("9")){
                        mPriceText.setText(price);
                        mEvaluate.setVisibility(View.VISIBLE);
                        mEvaluate.setText("评价");
                        mEvaluate.setTextColor(getResources().getColor(R.color.yellow));
                        mBtnLayout.setVisibility(View.GONE);
                        mHousekeeper.setTextColor(getResources().getColor(R.color.black));
                        mDesignatedPersons.setTextColor(getResources().getColor(R.color.black));
                        mPayBill.setTextColor(getResources().getColor(R.color.black));
                        mRepairText.setTextColor(getResources().getColor(R.color.black));
                        mComplete.setTextColor(getResources().getColor(R.color.black));
                        mImage1.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage2.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage3.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage4.setBackgroundResource(R.drawable.circular_black_shape);
                        mImage5.setBackgroundResource(R.drawable.circular_yellow_shape);
                    }
                    // Shows the images getData added to the shared list.
                    mImgAdapter.notifyDataSetChanged();
                    break;
                case 101:
                    Toast.makeText(DeclarationDetailActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
                    // Stored in shared preferences before the screen closes, so other screens can
                    // read it.
                    SharedPreferencesMgr.setBoolean("isCancleRepairSuccess", true);
                    finish();
                    break;
                case 102:
                    Toast.makeText(DeclarationDetailActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // msg.obj is the Map that payV2 returned on the worker thread in
                    // btn_Alipay_com.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" takes the success branch. Every other status
                    // shows the failure toast and keeps the screen open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DeclarationDetailActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // The new detail request starts, but finish() follows right away, so this
                        // screen closes while that request may still be running.
                        getData();
                        finish();
                    } else {
                        Toast.makeText(DeclarationDetailActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 1200:
                    // Built only after Pay_type_Api has filled paytypelists. Until this message
                    // arrives the popup list has no adapter, and opening the popup shows it empty.
                    paytypeAdapter = new PayTypeAdapter(DeclarationDetailActivity.this,paytypelists);
                    mPayPopupwindow.getListView().setAdapter(paytypeAdapter);
                    paytypeAdapter.notifyDataSetChanged();
                    mPayPopupwindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            paytypeAdapter.setSelectedIndex(position);
                            paytypeAdapter.notifyDataSetChanged();
                            // Paying branches on the server-supplied type string. "weixin" and
                            // "alipay" start their own request chains. "xianxia" and any unknown
                            // type only mark the row selected.
                            String type = paytypelists.get(position).type;
                            if(type.equals("weixin")){
                                //获取数据
                                getwxPayData();
                            }
                            if(type.equals("alipay")){
                                Post_Aliay_Api();
                            }
                            if(type.equals("xianxia")){

                            }
                            // Closing the popup also fires the dismiss listener, which restores
                            // the window alpha.
                            mPayPopupwindow.dismiss();
                        }
                    });
                    break;
                case 105:

                    // The appid comes from the getwxPayData reply that posted this message, so the
                    // API is rebuilt for every WeChat payment attempt.
                    api = WXAPIFactory.createWXAPI(DeclarationDetailActivity.this, appid, true);
                    boolean ok = api.registerApp(appid); // 将该app注册到微信
                    System.out.println("微信是否注册成功:" + (ok?"成功":"失败")  + "ok:" + ok);
                    // The request is only sent if WeChat is installed and new enough. Otherwise
                    // checkWeixinPay has already shown a toast.
                    if(checkWeixinPay()){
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

    /**
     * Asks the server to sign an Alipay order for order_id after checking the network. The reply
     * string goes straight to the Alipay SDK.
     */
    private void Post_Aliay_Api(){
        boolean checkNetWork = Network.checkNetWork(getApplicationContext());
        if (checkNetWork == false) {
            Toast.makeText(DeclarationDetailActivity.this, "请检查您的网络",
                    Toast.LENGTH_SHORT).show();
        } else {

            try {
                // The order_style value is fixed at 2 in both the Alipay and the WeChat order
                // requests.
                String data = "order_id=" + order_id +"&order_style=2";

                System.out.println("支付：" + "https://admin.service-host.example/api/Alipays/index?" + data);
                HttpUtils.doPostAsyn("https://admin.service-host.example/api/Alipays/index",
                        data.toString(), handler,
                        new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(String result) {
                                // The raw reply is passed on as the order string without the JSON
                                // check or decryption the other callbacks do.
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
     * Runs the Alipay checkout off the main thread and reports back through handler message 1.
     */
    private void btn_Alipay_com(final String orderstr) {

        final String orderInfo = orderstr; // 订单信息

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(DeclarationDetailActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // Hands the result map back to the main thread, where case 1 reads the status.
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Fetches the list of payment methods, sending type 2. Each entry is appended to paytypelists,
     * then message 1200 attaches the list to the pay popup.
     */
    private void Pay_type_Api() {
        boolean checkNetWork = Network.checkNetWork(getApplicationContext());
        if (checkNetWork == false) {
            Toast.makeText(this, "请检查您的网络",
                    Toast.LENGTH_SHORT).show();
        } else {

            try {
                String data = "type=" + 2;
                HttpUtils.doPostAsyn(
                        "https://admin.service-host.example/api/paytype/pay_list",
                        data, handler, new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(String result) {
                                if(!Constants.isJSONValid(result)){
                                    try {
                                        result = new AESCrypt().decrypt(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        result = null;
                                        return;
                                    }
                                }
                                try {
                                    // Expects a top-level JSON array. If any entry lacks name,
                                    // type or id, getString or getInt throws. The catch then skips
                                    // message 1200, and the entries already added stay in the
                                    // list.
                                    JSONArray json = new JSONArray(result);
                                    for (int i = 0; i < json.length(); i++) {
                                        JSONObject json2 = (JSONObject) json.get(i);
                                        PayTypeEntty bean = new PayTypeEntty();
                                        bean.name = json2.getString("name");
                                        bean.type = json2.getString("type");
                                        bean.id = json2.getInt("id");

                                        // The entry whose id is 0 starts out marked as selected.
                                        // All others start unselected.
                                        if(json2.getInt("id")==0){
                                            bean.click__status = true;
                                        } else {
                                            bean.click__status = false;
                                        }

                                        // Appends without clearing, so running this method twice
                                        // would duplicate the entries.
                                        paytypelists.add(bean);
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

    //微信支付
    public void getwxPayData(){
        // Uses order_id from the detail reply. If the user picks WeChat before that reply arrives,
        // the text "null" is sent.
        String params = "order_id=" + order_id+"&order_style=2";
        try {

            HttpUtils.doPostAsyn("https://admin.service-host.example/api/Wxpays/order_pay",params,handler,new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    if(!Constants.isJSONValid(result)){
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            return;
                        }
                    }
                    try {
                        JSONObject data =new JSONObject(result);
                        // The signed fields sit two levels deep, under responseData.app_response.
                        // A missing level throws JSONException and no payment starts.
                        JSONObject datas = data.getJSONObject("responseData");
                        JSONObject app_response= datas.getJSONObject("app_response");
                        appid=app_response.getString("appid");
                        noncestr=app_response.getString("noncestr");
                        partnerid=app_response.getString("partnerid");
                        prepayid=app_response.getString("prepayid");
                        timestamp=app_response.getString("timestamp");
                        sign=app_response.getString("sign");
                        packagestr=app_response.getString("packagestr");
                        // Stores the appid in preferences as well, so code outside this activity
                        // can read it.
                        SharedPreferencesMgr.setString("wxappid",appid);
                        // Posted only after all seven fields are set, because case 105 copies
                        // every one into the PayReq.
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
     * Returns true only if WeChat is installed and reports a supported API level at least as high
     * as the threshold below. Each failing check shows its own toast. api must already exist, and
     * it is created in case 105 just before this call.
     */
    private boolean checkWeixinPay(){
        if (!api.isWXAppInstalled()) {
            Toast.makeText(DeclarationDetailActivity.this, "您未安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
        // lowest WeChat API level that supports app payment
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Toast.makeText(DeclarationDetailActivity.this, "您的微信版本不支持APP支付", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
