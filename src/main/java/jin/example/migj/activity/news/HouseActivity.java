/*
 * Shows the first community returned by a paged community-list POST request and links to floor,
 * visitor-query and approval screens. onCreate binds the views and then calls getData, which
 * builds a JSON body and hands it to HttpUtils with a callback. That callback turns each returned
 * entry into a RoomEntty, appends it to mList and sends message 100 to the handler, which fills in
 * the name and address views. onClick reads the same mList to pass the first community's code to
 * FloorActivity and to store its code and name through SharedPreferencesMgr.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseActivity extends Activity implements View.OnClickListener {

    private TextView mQuartersText;//屋苑信息
    private TextView mNameText;//屋苑名称
    private TextView mAddressText;//屋苑地址
    private TextView mVisitText;//访客查询
    private TextView mApprovalText;//访客申请所有审批列表
    /**
     * Filled only by the request callback; every reader uses element 0, so later appends never
     * change what is shown.
     */
    private List<RoomEntty> mList = new ArrayList<RoomEntty>();
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any other code, including the default 0 of a message sent without data, is ignored
            // and leaves the views unchanged.
            switch (msg.what) {
                case 100:
                    // Case 100 is only sent after at least one entry was appended, so index 0
                    // exists here.
                    mNameText.setText(mList.get(0).getBuildingName());
                    // optString yields an empty string rather than null when ADDRESS is absent, so
                    // equals is safe and an empty address gets the fixed default text.
                    if(mList.get(0).getBuildingAddress().equals("")){
                        mAddressText.setText("广东省深圳市福田区");
                    }else{
                        mAddressText.setText(mList.get(0).getBuildingAddress());
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house);
        initView();
        getData();
    }

    private void initView() {
        mQuartersText = (TextView) this.findViewById(R.id.quartersText);
        mNameText = (TextView) this.findViewById(R.id.nameText);
        mVisitText = (TextView) this.findViewById(R.id.visitText);
        mApprovalText = (TextView) this.findViewById(R.id.approvalText);
        mAddressText= (TextView) this.findViewById(R.id.addressText);

        // Name and address views get no listener; only these three act as buttons.
        mQuartersText.setOnClickListener(this);
        mVisitText.setOnClickListener(this);
        mApprovalText.setOnClickListener(this);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quartersText:
                Intent intent1=new Intent(this,FloorActivity.class);
                // Without loaded data FloorActivity still opens, but with no buildId extra and the
                // stored community values left as they were.
                if(mList.size()>0){
                    intent1.putExtra("buildId",mList.get(0).getSuites_code());
                    SharedPreferencesMgr.setString("CommunityID",mList.get(0).getSuites_code());
                    SharedPreferencesMgr.setString("CommunityName",mList.get(0).getBuildingName());
                }
                intent1.putExtra("title","楼宇信息");
                startActivity(intent1);
                break;
            case R.id.visitText:
                startActivity(new Intent(this, QueryActivity.class));
                break;
            case R.id.approvalText:
                Intent intent = new Intent(this, ApprovalActivity.class);
                intent.putExtra("title","来访申请列表");
                startActivity(intent);
                break;
        }
    }

    public void getData() {
        JSONObject pJson = new JSONObject();
        try {
            // Asks for page 1 with 3 items per page and an empty CommunityName value.
            pJson.put("CommunityName", "");
            pJson.put("PageIndex", "1");
            pJson.put("PageSize", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpUtils.doPostAsyn("http://api.example:11255/api/mainapi/GetCommunityList", pJson.toString(), handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    try {
                        if (result != null && !result.equals("")) {
                            JSONObject obj = new JSONObject(result);
                            String status = obj.optString("status");
                            Message msg = new Message();
                            // A status other than "0", or a missing or empty data array, leaves
                            // msg.what at 0.
                            if (status.equals("0")) {
                                JSONArray data = obj.optJSONArray("data");
                                if (data != null && data.length() > 0) {
                                    List<RoomEntty> list = new ArrayList<RoomEntty>();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = data.optJSONObject(i);
                                        String ID =  object.optString("ID");
                                        String NAME = object.optString("NAME");
                                        String ADDRESS = object.optString("ADDRESS");
                                        RoomEntty entty=new RoomEntty();
                                        entty.setSuites_code(ID);
                                        entty.setBuildingAddress(ADDRESS);
                                        entty.setBuildingName(NAME);
                                        list.add(entty);
                                    }
                                    mList.addAll(list);
                                    msg.what = 100;
                                }
                            }
                            // Sent even when nothing was parsed; an empty or null result skips
                            // sending entirely.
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

}
