/*
 * Searches the current user's bills by keyword and lists the matches. Tapping a row opens a
 * history or detail screen that depends on the bill type. The "type" extra read in initView is
 * sent as the request's type field and also picks where a row tap leads. The single search_clear
 * control acts as both search and cancel; the text watcher and the handler switch its label.
 * getDtata posts the request in the background, and its callback turns the reply into either a
 * BillEntty list or code 101 for handler, which refills mList (the list shared with mAdapter).
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.news.bill.DepositHistoryActivity;
import jin.example.migj.activity.news.bill.HydropowerHistoryActivity;
import jin.example.migj.activity.news.bill.RepairBillDetailActivity;
import jin.example.migj.activity.news.bill.RoomHistoryActivity;
import jin.example.migj.adapter.BillAdapter;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultSearchActivity extends Activity implements
        android.view.View.OnClickListener {

    /**
     * Its current label decides what onClick does: the search label runs getDtata, and any other
     * label closes the screen.
     */
    private TextView search_clear;
    private ListView mRepairedListView;
    private EditText mQuery;
    /**
     * This is the same list instance the adapter was built with, and handler changes it in place,
     * so it must not be reassigned after initView.
     */
    private List<BillEntty> mList;
    /**
     * Message code for a parsed result list; code 101 means decryption failed or the server
     * reported a non-success status.
     */
    private static final int UPDATE_ADAPTER = 17;
    private ProgressDialog pd;
    private BillAdapter mAdapter;
    private TextView hintText;
    /**
     * Bill category from the "type" extra. It is compared with "1" to "4" for navigation and
     * parsing, and sent as the request's type field.
     */
    private String mType;
    /**
     * Server "msg" text from the last reply; the callback writes it on every parsed reply.
     */
    private String mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faultsearch);
        initView();
    }

    /**
     * 控件变量
     */
    public void initView() {
        // pd is created once and reused: getDtata shows it, and handler dismisses it for both
        // result codes.
        if (pd == null) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage(getResources().getString(R.string.Is_the_registered));
        }
        mList = new ArrayList<BillEntty>();
        mRepairedListView = (ListView) findViewById(R.id.repairedListView);
        search_clear = (TextView) findViewById(R.id.search_clear);
        hintText = (TextView) findViewById(R.id.hintText);
        mQuery = (EditText) findViewById(R.id.query);

        mAdapter = new BillAdapter(FaultSearchActivity.this, mList);
        mRepairedListView.setAdapter(mAdapter);


        search_clear.setOnClickListener(this);

        // Read before intiEditView and before any row tap, because both navigation and the request
        // body depend on mType.
        if (getIntent().hasExtra("type")) {
            mType = getIntent().getStringExtra("type");
        }
        intiEditView();

        mRepairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent itent = null;
                // Type "1" opens room history and "3" opens hydropower history, both titled with
                // the row's repairName. Type "2" opens repair detail with the row's m_id. Type "4"
                // opens deposit history with no extra beyond order_id.
                if (mType.equals("1")) {
                    itent = new Intent(FaultSearchActivity.this,
                            RoomHistoryActivity.class);
                    itent.putExtra("title", mList.get(position).repairName);
                }
                if (mType.equals("2")) {
                    itent = new Intent(FaultSearchActivity.this,
                            RepairBillDetailActivity.class);
                    itent.putExtra("maintain_id", mList.get(position).m_id);
                }
                if (mType.equals("3")) {
                    itent = new Intent(FaultSearchActivity.this,
                            HydropowerHistoryActivity.class);
                    itent.putExtra("title", mList.get(position).repairName);
                }
                if (mType.equals("4")) {
                    itent = new Intent(FaultSearchActivity.this,
                            DepositHistoryActivity.class);
                }

                // Every destination gets the tapped row's order_id.
                itent.putExtra("order_id", mList.get(position).order_id);
                startActivity(itent);
            }
        });
    }

    private void intiEditView() {
        mQuery.addTextChangedListener(new TextWatcher() {
            /**
             * 当前EditText控件上的文字发生改变的时候该方法的调用情况
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 有输入时显示“搜索”，否则显示“取消”
                if (s.length() > 0)
                    search_clear.setText("搜索");
                else
                    search_clear.setText("取消");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            /**
             * 当EditText控件上的文字发生改变之后，该方法的执行
             */
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ADAPTER:
                    // The list was built in the network callback; only this handler touches mList
                    // and the views.
                    List<BillEntty> list = (List<BillEntty>) msg.obj;
                    // Cleared before the size check, so an empty result leaves nothing from the
                    // previous search in the adapter.
                    mList.clear();
                    pd.dismiss();
                    // An empty result, for example zero matching bills, shows hintText in place of
                    // the list.
                    if (list.size() > 0 && mAdapter != null) {
                        mList.addAll(list);
                        hintText.setVisibility(View.GONE);
                        mRepairedListView.setVisibility(View.VISIBLE);
                    } else {
                        hintText.setVisibility(View.VISIBLE);
                        mRepairedListView.setVisibility(View.GONE);
                    }

                    // The label goes back to cancel, so the next tap closes the screen until the
                    // user edits the query again.
                    search_clear.setText("取消");
                    mAdapter.notifyDataSetChanged();
                    break;
                // Failure path: hides the list, shows the hint and resets the label. mList is not
                // cleared, so earlier rows stay in the adapter but out of sight.
                case 101:
                    search_clear.setText("取消");
                    hintText.setVisibility(View.VISIBLE);
                    mRepairedListView.setVisibility(View.GONE);
                    pd.dismiss();
                    break;
            }
        }

        ;
    };

    /**
     * 获取账单列表数据
     */
    public void getDtata() {
        // Trimmed, so a query of only spaces is sent as an empty where value.
        String keyword = mQuery.getText().toString().trim();
        try {
            // 网络连接
            String url = "https://admin.migj.example/api/Accountbill/client_search";

            // 创建请求体，添加需要访问的字段
            String body = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&where=" + keyword + "&token=" + SharedPreferencesMgr.getString("token", "") + "&type=" + mType;
            // The log line repeats only the keyword and type, not user_id or token.
            System.out.println("搜索参数：" + url + "?where=" + keyword + "&type=" + mType);
            // Shown before the request goes out; only handler's UPDATE_ADAPTER or 101 case
            // dismisses it.
            pd.show();
            // The callback reports back only by sending messages to handler, so every view change
            // happens in handleMessage.
            HttpUtils.doPostAsyn(url, body, handler, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    // A reply that is not valid JSON is treated as AES-encrypted and decrypted. If
                    // decryption throws, code 101 ends the search.
                    if (!Constants.isJSONValid(result)) {
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            handler.sendEmptyMessage(101);
                            return;
                        }
                    }
                    System.out.println("历史账单列表搜索返回数据--》" + result);
                    Message msg = new Message();
                    // Only a non-null, non-empty reply is parsed.
                    if (result != null && !result.equals("")) {
                        try {
                            JSONObject jobject = new JSONObject(result);
                            String status = jobject.optString("status");
                            mTip = jobject.optString("msg");
                            // Only status "success" produces a list, which may be empty and then
                            // shows the hint. Any other status sends 101.
                            if (status.equals("success")) {
                                JSONArray jsonArray = jobject.optJSONArray("content");
                                List<BillEntty> list = new ArrayList<BillEntty>();
                                // Each content entry becomes one BillEntty. optString turns a
                                // missing field into an empty string, so a missing field never
                                // throws.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.optJSONObject(i);
                                    String order_id = json.optString("order_id");
                                    String title = json.optString("title");
                                    String m_id = json.optString("m_id");
                                    String order_type = json.optString("order_type");
                                    String time = json.optString("time");
                                    String total_cost = json.optString("total_cost");
                                    String pay_status = json.optString("pay_status");
                                    String suites_name = json.optString("suites_name");

                                    BillEntty billEntty = new BillEntty();
                                    billEntty.building_name = title;
                                    // Deposit bills (type "4") use a fixed name and take the
                                    // amount from "pressure" instead of total_cost.
                                    if (mType.equals("4")) {
                                        billEntty.building_name = "押金";
                                        billEntty.rent_total_cost = json.optString("pressure");
                                    } else {
                                        billEntty.rent_total_cost = total_cost;
                                    }
                                    billEntty.order_id = order_id;
                                    billEntty.m_id = m_id;
                                    billEntty.payment_type = pay_status;
                                    // Repair bills (type "2") always get payment_type "2",
                                    // whatever pay_status says.
                                    if (mType.equals("2")) {
                                        billEntty.payment_type = "2";
                                    }
                                    billEntty.timeStart = time;
                                    billEntty.order_style = order_type;
                                    billEntty.roomnNumber = suites_name;
                                    list.add(billEntty);
                                }
                                // obtainMessage replaces the blank msg and carries the list as obj
                                // for handler's cast.
                                msg = handler.obtainMessage(UPDATE_ADAPTER, list);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                String string = search_clear.getText().toString().trim();
                // Compared with the exact label text the watcher sets, so that text must match in
                // both places for search to run.
                if (string.equals("搜索")) {
                    getDtata();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
