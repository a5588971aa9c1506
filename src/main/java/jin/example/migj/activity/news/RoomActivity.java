/*
 * Shows the first room returned for the building passed as "buildId", and leads to the room query
 * and room binding screens. initView reads the extra before getData posts it. The HTTP callback
 * then parses the returned array into mList and sends 100, and the handler displays the first
 * entry's name. The bind action hands that same first entry on through an extra and shared
 * preferences, so it carries room data only after the reply has arrived.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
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

public class RoomActivity extends Activity implements View.OnClickListener {

    private TextView mSuiteText;
    private RelativeLayout mBindtheroomLayout,mQueryLayout;
    private String mBuildId;
    /**
     * Filled by the HTTP callback and read by the handler and onClick. Only index 0 is ever used.
     */
    private List<RoomEntty> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        initView();
        getData();
    }

    private void initView() {
        mSuiteText = (TextView) findViewById(R.id.suiteText);
        mBindtheroomLayout = (RelativeLayout) findViewById(R.id.bindtheroomLayout);
        mQueryLayout = (RelativeLayout) findViewById(R.id.queryLayout);

        mBindtheroomLayout.setOnClickListener(this);
        mQueryLayout.setOnClickListener(this);

        if (getIntent().hasExtra("buildId")) {
            mBuildId = getIntent().getStringExtra("buildId");
        }
    }


    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.queryLayout:
                Intent intent = new Intent(this,QueryActivity.class);
                startActivity(intent);
                break;
            case R.id.bindtheroomLayout:
                Intent intent1 = new Intent(this,BindRoomActivity.class);
                // Before the reply arrives, or when the server returns no rooms, BindRoomActivity
                // opens without "BuildingNumber" and the stored ROOMID and ROOMNAME keep their
                // previous values.
                if (mList.size()>0) {
                    intent1.putExtra("BuildingNumber", mList.get(0).getBuildingNumber());
                    SharedPreferencesMgr.setString("ROOMID", mList.get(0).getSuites_code());
                    SharedPreferencesMgr.setString("ROOMNAME", mList.get(0).getBuildingNumber());
                }
                startActivity(intent1);
                break;
        }
    }


    public void getData() {
        // A null mBuildId, when the extra is missing, is sent as "ID=null".
        String str = "ID=" + mBuildId;
        System.out.println("获取房间信息--》" + "http://rooms.app.example:11255/api/mainapi/GetRoomInfo" + str);
        try {
            HttpUtils.doPostAsyn("http://rooms.app.example:11255/api/mainapi/GetRoomInfo", str, handler, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    System.out.println("获取房间信息--》" + result);
                    // A null result is dropped entirely; no message is sent and the suite text
                    // stays unchanged.
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray;
                            JSONObject jsonObjectItem;
                            String status = jsonObject.optString("status");
                            Message msg = new Message();
                            // A non-success status still sends the message with what 0, which the
                            // handler ignores.
                            if (status.equals("0")) {//成功
                                jsonArray = jsonObject.optJSONArray("data");
                                List<RoomEntty> list = new ArrayList<>();
                                // Each item's ID becomes the suites code and its NAME becomes the
                                // building number; for example, {"ID":"12","NAME":"3-101"} gives a
                                // room whose text reads 3-101.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObjectItem = jsonArray.optJSONObject(i);
                                    String id = jsonObjectItem.optString("ID");
                                    String name = jsonObjectItem.optString("NAME");
                                    RoomEntty roomEntty = new RoomEntty();
                                    roomEntty.setSuites_code(id);
                                    roomEntty.setBuildingNumber(name);
                                    list.add(roomEntty);
                                }
                                // Appends rather than replaces, so entries from an earlier call
                                // would stay at the front.
                                mList.addAll(list);
                                msg.what = 100;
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

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The size check keeps an empty "data" array from causing an index error on get(0).
            if (msg.what == 100 && mList.size() > 0) {
                mSuiteText.setText(mList.get(0).getBuildingNumber());
            }

        }
    };
}
