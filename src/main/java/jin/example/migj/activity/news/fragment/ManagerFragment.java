/*
 * Builds the tenant's personal page: a set of rows that each open another screen, plus an avatar,
 * a name and two badges. When the view is created it asks for call permissions, registers a
 * receiver for order broadcasts and sends two POSTs. One decides whether a suite is bound and the
 * other fetches the housekeeper's phone. Each onResume refreshes the avatar, the name and the
 * notice count, the last through a third POST. Replies come as plain JSON or AES text and are
 * parsed in callbacks that post coded messages to one Handler, which updates views and the static
 * isRoom flag. Click handling reads that flag and mPhone to choose between opening a screen and
 * showing a toast.
 */
package jin.example.migj.activity.news.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import jin.example.migj.R;
import jin.example.migj.activity.ArgreeActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.PropertyActivity;
import jin.example.migj.activity.WiFiPwdActivity;
import jin.example.migj.activity.news.BillActivity;
import jin.example.migj.activity.news.FailureDeclareActivity;
import jin.example.migj.activity.news.GuideActivity;
import jin.example.migj.activity.news.HouseActivity;
import jin.example.migj.activity.news.MoreActivity;
import jin.example.migj.activity.news.MySuiteActivity;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.PostPic;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.CircleImageView;
import jin.example.migj.view.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerFragment extends Fragment implements View.OnClickListener {
    private View mView;

    /**
     * Badge for unread notices, set only by handler code 200 from the stored notice_counts value.
     */
    private TextView mNotice;
    private LinearLayout mRoomText;
    private RelativeLayout mBillText;
    private LinearLayout mFailureText;
    private LinearLayout mContactText;
    private LinearLayout mWiFiText;
    private LinearLayout mFeedbackText;
    private LinearLayout mGuideText;
    private LinearLayout mMoreText;
    private CircleImageView mAvatar;
    private TextView mNameText;
    private ImageView mMessageImg;

    /**
     * Housekeeper number taken from getData's reply; it stays null until a reply with a phone
     * field has been parsed.
     */
    private String mPhone;

    /**
     * Bill badge: shown by onResume when isOrderShow is set or by an order broadcast, and hidden
     * when the bill row is tapped.
     */
    private TextView mBillNoticeStatus;
    /**
     * Static, so every instance shares it and other classes can read it; false on a fresh process,
     * set to true only by handler code 0 and back to false by codes 1001 or 3001.
     */
    public static boolean isRoom;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; initView must run after this because it
        // finds every view inside mView.
        mView = inflater.inflate(R.layout.fragment_my, container, false);

        initView();
        // Passes the host activity, so permission results go to the activity's callback, not to
        // this fragment's.
        getBtPermission(getActivity());
        return mView;
    }

    private LinearLayout mHouseLayout;

    /**
     * Binds every row to this fragment as its one click listener, then starts the work that
     * doesn't wait for onResume: the order receiver, the suite request and the phone request.
     */
    private void initView() {
        mRoomText = (LinearLayout) mView.findViewById(R.id.roomLayout);
        mBillText = (RelativeLayout) mView.findViewById(R.id.billLayout);
        mFailureText = (LinearLayout) mView.findViewById(R.id.failureLayout);
        mContactText = (LinearLayout) mView.findViewById(R.id.contactLayout);
        mWiFiText = (LinearLayout) mView.findViewById(R.id.WiFiLayout);
        mFeedbackText = (LinearLayout) mView.findViewById(R.id.feedbackLayout);
        mGuideText = (LinearLayout) mView.findViewById(R.id.ll_wfmanagement);
        mMoreText = (LinearLayout) mView.findViewById(R.id.moreLayout);
        mAvatar = (CircleImageView) mView.findViewById(R.id.avatar);
        mNameText = (TextView) mView.findViewById(R.id.nameText);
        mMessageImg = (ImageView) mView.findViewById(R.id.messageImg);
        mNotice = (TextView) mView.findViewById(R.id.property_notice_status);
        mBillNoticeStatus = (TextView) mView.findViewById(R.id.bill_notice_status);
        mHouseLayout= (LinearLayout) mView.findViewById(R.id.houseLayout);


        mRoomText.setOnClickListener(this);
        mBillText.setOnClickListener(this);
        mFailureText.setOnClickListener(this);
        mContactText.setOnClickListener(this);
        mWiFiText.setOnClickListener(this);
        mFeedbackText.setOnClickListener(this);
        mGuideText.setOnClickListener(this);
        mMoreText.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mNameText.setOnClickListener(this);
        mMessageImg.setOnClickListener(this);
        mHouseLayout.setOnClickListener(this);

        // Must be built before registering, since registerBoradcastReceiver passes this field;
        // onDestroy also uses its non-null value to decide whether to unregister.
        mDynamicBroadcast = new DynamicBroadcast();
        registerBoradcastReceiver();
        // Both requests answer through the same handler, so their replies may arrive in either
        // order.
        postRoom();
        getData();

    }

    public static void getBtPermission(Activity a) {
        // From Android 6.0 on, requests INTERNET and CALL_PHONE together with request code 0, then
        // asks again for CALL_PHONE alone with code 1 if it is still not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) a.requestPermissions(new String[]{"android.permission.INTERNET", Manifest.permission.CALL_PHONE}, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(a, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        }
    }

    /**
     * 判断WiFi是否打开
     */
    public static boolean checkWifi(Activity a) {
        // Reports only whether the WiFi radio is enabled, not whether a network is joined;
        // onResume uses the answer to decide whether to download the avatar.
        WifiManager wm = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        if (info != null) {
            int ipAddress = info.getIpAddress();
        }
        if (wm.isWifiEnabled()) {
            System.out.println("**** WIFI is on");
            return true;
        } else {
            System.out.println("**** WIFI is off");
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        // Every row shares this listener, so the view id picks the target; an id not listed here
        // does nothing.
        switch (v.getId()) {
            case R.id.houseLayout:
                startActivity(new Intent(getActivity(), HouseActivity.class));
                break;
            case R.id.roomLayout:
                startActivity(new Intent(getActivity(), MySuiteActivity.class));
                break;
            case R.id.billLayout:
                // Clears both the badge and the stored flag, so onResume won't show the badge
                // again until isOrderShow is true once more.
                mBillNoticeStatus.setVisibility(View.GONE);
                SharedPreferencesMgr.setBoolean("isOrderShow", false);
                startActivity(new Intent(getActivity(), BillActivity.class));
                break;
            case R.id.failureLayout:
                // isRoom comes from the suite request started in initView; a tap before that reply
                // arrives sees whatever value the static flag last held.
                if(isRoom){
                    startActivity(new Intent(getActivity(), FailureDeclareActivity.class));
                }else {
                    Toast.makeText(getActivity(), "您还未绑定套间，不能报修故障", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.contactLayout:
                // mPhone is filled only by getData's reply, so null here covers both a reply not
                // yet received and one that had no phone field.
                if (mPhone == null) {
                    Toast.makeText(getActivity(), "您还未绑定套间，不能联系管家", Toast.LENGTH_SHORT).show();
                } else {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    builder.setMessage("管家");
                    builder.setTitle("提示");
                    builder.setPositiveButton("拨号", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // mPhone is read when the button is pressed, not when the dialog is
                            // built.
                            call(mPhone);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.WiFiLayout:
                Intent intent = new Intent(getActivity(), WiFiPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.feedbackLayout:
                Intent intent2 = new Intent(getActivity(), ArgreeActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_wfmanagement:
                Intent intent4 = new Intent(getActivity(), GuideActivity.class);
                startActivity(intent4);
                break;
            case R.id.moreLayout:
                Intent intent3 = new Intent(getActivity(), MoreActivity.class);
                startActivity(intent3);
                break;
            case R.id.nameText:
                // The name and the avatar open the same profile screen with request code 1, which
                // onActivityResult matches to reload the avatar.
                Intent intent1 = new Intent(getActivity(), PersonMageActivity.class);
                startActivityForResult(intent1, 1);
                break;
            case R.id.avatar:
                Intent intent5 = new Intent(getActivity(), PersonMageActivity.class);
                startActivityForResult(intent5, 1);
                break;
            case R.id.messageImg:
                Intent intent6 = new Intent(getActivity(), PropertyActivity.class);
                startActivity(intent6);
                break;
        }
    }

    /**
     * 调用系统拨号
     *
     * @param phoneNumber
     */
    private void call(String phoneNumber) {
        // Places the call directly when CALL_PHONE is granted; without it, as call2 does, only
        // opens the dialer with the number filled in.
        Intent intent = new Intent(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    public void call2(String phoneNumber) {
        // ACTION_DIAL only fills in the dialer, so it needs no call permission; the new-task flag
        // starts the dialer in its own task.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void postRoom() {
        // When the network check fails it only shows a toast and sends nothing, so isRoom keeps
        // its last value.
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            // Sends the stored user id and token; a missing preference becomes an empty string in
            // the form body.
            String params = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&token=" + SharedPreferencesMgr.getString("token", "");
            try {
                HttpUtils.doPostAsyn(
                        "https://app.rental.example/tenant.php/home/Tenant/suite_list",
                        params,
                        handler,
                        new HttpUtils.CallBack() {

                            public void onRequestComplete(String result) {
                                String temp = null;
                                // Responses arrive either as plain JSON or AES-encrypted. If
                                // decryption throws, the reply is dropped.
                                if (Constants.isJSONValid(result)) {
                                    temp = result;
                                } else {
                                    try {
                                        temp = new AESCrypt().decrypt(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                Message message = new Message();
                                // An empty raw reply sends no message, and so does a JSON parse
                                // failure; either way isRoom is left unchanged.
                                if (!result.equals("")) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(temp);
                                        if (jsonObj.optString("status").equals("success")) {
                                            JSONArray jsonArray = jsonObj.optJSONArray("resulf");

                                            // Any array, even an empty one, gives code 0 and so
                                            // counts as a bound suite; only a missing array gives
                                            // 3001.
                                            if (jsonArray != null){
                                                message.what = 0;
                                                for (int i = 0; i < jsonArray.length(); i++) {

                                                    JSONObject suite = jsonArray.optJSONObject(i); //房间的
                                                    suite.optJSONObject("build"); //楼栋的

                                                }
                                            }else {
                                                message.what = 3001;
                                            }
                                        }else {
                                            // A non-success status (e.g. an expired token) gives
                                            // 3001, no suite, like a success without the array.
                                            message.what = 3001;
                                        }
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

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. Codes: 0 suite bound, 1001 asks for the suites again (postRoom sends it no more),
     * 3001 no suites or the suite request refused, 100 phone loaded, 101 avatar ready, 200 notice
     * counts saved. 201 falls through unhandled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isRoom = true;
                    break;
                case 100:
                    int distance = msg.arg1;
                    break;
                case 101:
                    // loadingHead writes headBit before sending 101, so the view shows the bitmap
                    // from the most recently finished download.
                    mAvatar.setImageBitmap(headBit);
                    break;
                case 200:
                    // Example: a stored "3" shows the badge with text "3", while "0" hides it; a
                    // missing value reads as "" and so shows an empty badge.
                    if (!SharedPreferencesMgr.getString("notice_counts", "").equals("0")) {
                        mNotice.setVisibility(View.VISIBLE);
                        mNotice.setText(SharedPreferencesMgr.getString("notice_counts", ""));
                    } else {
                        mNotice.setVisibility(View.GONE);
                    }
                    break;
                case 1001:
                    isRoom = false;
                    postRoom();
                    break;
                case 3001:
                    isRoom = false;
                    break;
            }
        }
    };

    /**
     * Handoff between the download thread in loadingHead and the handler; each download overwrites
     * it.
     */
    private Bitmap headBit;

    public void loadingHead(final String url) {
        // A new thread per call keeps the blocking fetch off the caller's thread; the bitmap
        // reaches the view only through the handler, because Android views may be changed only on
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                headBit = PostPic.returnBitMap(url);
                Message message = new Message();
                message.what = 101;
                handler.sendMessage(message);
            }
        }).start();
    }

    public void getData() {
        // Unlike postRoom and postNotice, this request skips the network check and sends no token.
        String params = "user_id=" + SharedPreferencesMgr.getString("id", "");
        try {
            HttpUtils.doPostAsyn(
                    "https://admin.rental.example/api/housekeeper/distance",
                    params,
                    handler,
                    new HttpUtils.CallBack() {

                        public void onRequestComplete(String result) {

                            String temp = null;
                            if (Constants.isJSONValid(result)) {
                                temp = result;
                            } else {
                                try {
                                    temp = new AESCrypt().decrypt(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // A failed decryption leaves temp null, so the reply is ignored; a
                            // reply without a phone field makes getString throw, so mPhone keeps
                            // its old value and code 100 is not sent.
                            if (temp != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(temp);
                                    mPhone = jsonObject.getString("phone");
                                    Message message = new Message();
                                    message.what = 100;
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


    private void postNotice() {
        // Called from every onResume, so the notice badge is refreshed each time the page shows.
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            String params = "user_id=" + SharedPreferencesMgr.getString("id", "");
            try {
                HttpUtils.doPostAsyn("https://app.rental.example/tenant.php/home/index/notice_user", params, handler,
                        new HttpUtils.CallBack() {
                            public void onRequestComplete(String result) {
                                String temp = null;
                                if (Constants.isJSONValid(result)) {
                                    temp = result;
                                } else {
                                    try {
                                        temp = new AESCrypt().decrypt(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                Message message = new Message();
                                if (!result.equals("")) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(temp);
                                        String status = jsonObj.optString("status");
                                        // resulf is read as text and parsed again as an object; if
                                        // it is absent, optString gives "", the nested parse
                                        // throws and no message is sent.
                                        String resulf = jsonObj.optString("resulf");
                                        if (status.equals("success")) {
                                            message.what = 200;
                                            JSONObject jsonObjNotice = new JSONObject(resulf);
                                            // Both counts are stored before the message is sent,
                                            // so code 200 always reads the fresh notice_counts;
                                            // order_counts is stored but not read in this class.
                                            SharedPreferencesMgr.setString("order_counts", jsonObjNotice.optString("order_counts"));
                                            SharedPreferencesMgr.setString("notice_counts", jsonObjNotice.optString("notice_counts"));
                                        } else {
                                            message.what = 201;
                                        }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the profile screen; the avatar is reloaded whatever the result code and,
        // unlike in onResume, without the WiFi check.
        if (requestCode == 1) {
            if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals("")) {
                loadingHead(SharedPreferencesMgr.getString("info_thumb_url", ""));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ManagerFragment"); //统计页面
        // The avatar is downloaded only when WiFi is on and a URL is stored; every other case
        // falls back to the default image.
        if (checkWifi(getActivity())) {
            if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals("")) {
                loadingHead(SharedPreferencesMgr.getString("info_thumb_url", ""));
            } else {
                mAvatar.setImageResource(R.mipmap.default_avatar);
            }
        } else {
            mAvatar.setImageResource(R.mipmap.default_avatar);
        }
        mNameText.setText(SharedPreferencesMgr.getString("username", ""));
        postNotice();
        // Only shows the bill badge; hiding it is left to the bill row tap.
        if (SharedPreferencesMgr.getBoolean("isOrderShow", false)) {
            mBillNoticeStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page span that onResume opened under the same page name.
        MobclickAgent.onPageEnd("ManagerFragment");
    }

    private DynamicBroadcast mDynamicBroadcast;

    /**
     * 注册广播
     **/
    public void registerBoradcastReceiver() {
        // Registered on the host activity, not on the fragment, so it stays active until onDestroy
        // unregisters it from that same activity.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("send.order.message");
        getActivity().registerReceiver(mDynamicBroadcast, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播
        if (mDynamicBroadcast != null) {
            getActivity().unregisterReceiver(mDynamicBroadcast);
        }
    }

    /**
     * 动态注册广播
     **/
    class DynamicBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the badge without setting isOrderShow, so once the view is rebuilt, onResume
            // alone decides the badge again.
            if (intent.getAction().equals("send.order.message")) {
                mBillNoticeStatus.setVisibility(View.VISIBLE);
            }
        }
    }
}
