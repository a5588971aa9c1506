/*
 * Shows the user's current repair orders, fetched from the malfunction_order endpoint with type=1,
 * and shows the bill_one view instead when the request fails. The flow is onCreate, then initView,
 * then getData, whose asynchronous callback posts to the handler, which refills mList in place and
 * toggles bill_one. onResume fetches again whenever the "isCancleRepairSuccess" preference is
 * true. Tapping a row opens DeclarationDetailActivity with the order id as "maintainId", and
 * rightImg opens DeclarationHistoryActivity.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.RepairedAdapter;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修记录
 *
 */
public class DeclarationRecordActivity extends Activity implements OnClickListener {

    private ListView mRepairedListView;
    private List<RoomEntty> mList;
    private RepairedAdapter mAdapter;
    private ImageView mBackImg;
    private ImageView mRightImg;
    private static final int UPDATE_ADAPTER = 0x11;
    private String mTip;
    /**
     * Empty-state view: shown on code 0x66 and hidden whenever a list arrives.
     */
    private LinearLayout bill_one;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declarationrecord);
        initView();
        getData();
    }

    public void initView() {
        mList = new ArrayList<RoomEntty>();
        mAdapter = new RepairedAdapter(this, mList, "DeclarationRecordActivity");
        mRepairedListView = (ListView) findViewById(R.id.repairedListView);
        mBackImg = (ImageView) findViewById(R.id.backImg);
        mRightImg = (ImageView) findViewById(R.id.rightImg);
        bill_one = (LinearLayout)findViewById(R.id.bill_one);
        mRightImg.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mRepairedListView.setAdapter(mAdapter);
        mRepairedListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(DeclarationRecordActivity.this, DeclarationDetailActivity.class);
                // The index matches the adapter rows because mList is the adapter's backing list.
                i.putExtra("maintainId", mList.get(position).getMaintainId());
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is only read here, never reset, so while it stays true every resume fetches
        // again; on a first launch with it set, onCreate and onResume each send a request.
        if (SharedPreferencesMgr.getBoolean("isCancleRepairSuccess", false)) {
            getData();
        }
    }

    private void getData() {
        StringBuilder buf = new StringBuilder();
        buf.append("user_id=" + SharedPreferencesMgr.getString("id", ""));
        // Stored credentials with empty-string defaults, appended unencoded; type=1 is the only
        // parameter that differs from the history screen's request.
        buf.append("&token=" + SharedPreferencesMgr.getString("token", ""));
        buf.append("&type=1");
        System.out.println("故障订单参数：https://admin.rental-service.example/api/Newmaintenance/malfunction_order");
        try {
            HttpUtils.doPostAsyn("https://admin.rental-service.example/api/Newmaintenance/malfunction_order", buf.toString(), handler, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    if (!Constants.isJSONValid(result)) {
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            result = null;
                            // Unlike the history screen, a failed decrypt posts 0x66, so the
                            // screen empties and shows bill_one.
                            handler.sendEmptyMessage(0x66);
                            return;
                        }
                    }
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(result);
                        System.out.println("故障订单：" + result);
                        if (jsonObj != null) {
                            Message msg = new Message();
                            String status = jsonObj.optString("status");
                            mTip = jsonObj.optString("msg");
                            if (status.equals("success")) {
                                JSONArray array = jsonObj.optJSONArray("malfunction_list");
                                List<RoomEntty> list = new ArrayList<RoomEntty>();
                                // The null guard turns a missing malfunction_list into an empty
                                // list rather than an exception.
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    String meet_time = obj.optString("appointment");
                                    String meet_point = obj.optString("time_point");
                                    String orderNumber = obj.optString("order_number");
                                    String repaidName = obj.optString("service_name");
                                    String maintainId = obj.optString("id");
                                    RoomEntty entty = new RoomEntty();
                                    entty.setRepairedName(repaidName);
                                    // Appointment and time_point joined with one space; "A" and
                                    // "B" give "A B".
                                    entty.setRepairDay(meet_time + " " + meet_point);
                                    entty.setOrderNumber(orderNumber);
                                    entty.setMaintainId(maintainId);
                                    list.add(entty);
                                }
                                msg = handler.obtainMessage(UPDATE_ADAPTER, list);
                            } else {
                                // Any status other than "success", including a missing one, takes
                                // the empty-state path.
                                msg.what = 0x66;//接口请求成功,status判断错误
                            }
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

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x66:
                    // The old entries are dropped first, so a failure never leaves stale orders
                    // visible above the empty-state view.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    bill_one.setVisibility(View.VISIBLE);
                    break;
                case UPDATE_ADAPTER:
                    List<RoomEntty> list;
                    list = (List<RoomEntty>) msg.obj;
                    mList.clear();
                    if (list.size() > 0 && mAdapter != null) {
                        mList.addAll(list);
                    }
                    // Hidden even when the list is empty: a successful reply with zero orders
                    // shows a blank list without bill_one.
                    bill_one.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            // Opens the history screen on top of this one; this screen stays in the back stack.
            case R.id.rightImg:
                Intent i = new Intent(DeclarationRecordActivity.this, DeclarationHistoryActivity.class);
                startActivity(i);
                break;

            default:
                break;
        }
    }
}
