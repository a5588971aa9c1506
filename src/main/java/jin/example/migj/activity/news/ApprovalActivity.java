/*
 * Lists visit requests fetched from a server and opens ApprovalInfoActivity for the tapped one.
 * initView wires the list to FloorAdapter over the shared mList and reads the title extra, which
 * also decides whether the record icon shows. Every onResume calls getData, which picks an
 * endpoint by title and posts asynchronously; the callback parses the JSON into RoomEntty objects
 * and hands them to handler, which refills mList on the main thread and notifies the adapter. The
 * record icon relaunches this activity with the title that switches it to the record list.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.FloorAdapter;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalActivity extends Activity implements View.OnClickListener {

    private ListView mFloorListView;
    private TextView mTitleText;
    private ImageView mRecordImg;
    private FloorAdapter mAdapter;
    private List<RoomEntty> mList;
    private String mTitle;
    /**
     * The only tag the handler reacts to; both the empty-list and the filled-list messages use it.
     */
    private static final int UPDATE_ADAPTER = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor);
        initView();
    }

    private void initView() {
        // Updates are always made in place on this one instance, which is the list given to the
        // adapter.
        mList = new ArrayList<RoomEntty>();
        mFloorListView = (ListView) findViewById(R.id.floorListView);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mRecordImg = (ImageView) findViewById(R.id.recordImg);
        mAdapter = new FloorAdapter(ApprovalActivity.this, mList);
        mFloorListView.setAdapter(mAdapter);
        mRecordImg.setOnClickListener(this);
        if (getIntent().hasExtra("title")) {
            mTitle = getIntent().getStringExtra("title");
            mTitleText.setText(mTitle);
            // The title that onClick passes for the record view hides the record icon, so the
            // record screen cannot open yet another copy of itself.
            if (mTitle.equals("来访申请列表记录")) {
                mRecordImg.setVisibility(View.GONE);
            }else {
                mRecordImg.setVisibility(View.VISIBLE);
            }
        }
        mFloorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ApprovalActivity.this, ApprovalInfoActivity.class);
                // RoomEntty fields carry other meanings here: name sits in suites_layer, phone in
                // mobile, guid in tenant_user_id, photo in desces and the approve flag in
                // roomType, and these extras follow that mapping.
                intent.putExtra("userName", mList.get(position).getSuites_layer());
                intent.putExtra("userPhone", mList.get(position).getMobile());
                intent.putExtra("guid", mList.get(position).getTenant_user_id());
                intent.putExtra("userImg", mList.get(position).getDesces());
                intent.putExtra("approve", mList.get(position).getRoomType());
                intent.putExtra("title", mTitle);
                startActivity(intent);
            }
        });
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume means returning from ApprovalInfoActivity reloads the list
        // and picks up an approval just made.
        getData();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The handler is created as a field on the main thread, so this runs there, where
            // touching the adapter is allowed.
            if (msg.what == UPDATE_ADAPTER) {
                List<RoomEntty> litUser = (List<RoomEntty>) msg.obj;
                // Clearing first means an empty list leaves the screen empty rather than showing
                // stale rows.
                mList.clear();
                if (litUser.size() > 0 && mAdapter != null) {
                    mList.addAll(litUser);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    public void getData() {
        String interfaceName = "";
        String params = "";
        // The title picks the endpoint: the record title loads the approve_list path, anything
        // else loads vistory_list; both send the owner phone saved under "username".
        if (mTitle.equals("来访申请列表记录")){
            interfaceName = "https://api.service.example/api/jh/approve_list";
            params = "owner_tel=" + SharedPreferencesMgr.getString("username", "");
        }else {
            interfaceName = "https://api.service.example/api/jh/vistory_list";
            params = "owner_tel=" + SharedPreferencesMgr.getString("username", "");
        }
        System.out.println("来访审批申请列表--》" + interfaceName + params);
        try {
            HttpUtils.doPostAsyn(interfaceName, params, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    System.out.println("来访审批申请列表--》" + result);
                    try {
                        if (result != null && !result.isEmpty()) {
                            JSONObject json = new JSONObject(result);
                            String status = json.optString("status");
                            // The default message carries an empty list, so a non-zero status or a
                            // missing content array still clears the screen.
                            android.os.Message msg = handler.obtainMessage(UPDATE_ADAPTER, new ArrayList<RoomEntty>());
                            if (status.equals("0")) {
                                JSONArray array = json.optJSONArray("content");
                                if (array != null) {
                                    List<RoomEntty> catalogList = new ArrayList<RoomEntty>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject arrayJson = array.optJSONObject(i);
                                        String id = arrayJson.optString("id");
                                        String name = arrayJson.optString("name");
                                        String phone = arrayJson.optString("phone");
                                        String guid = arrayJson.optString("guid");
                                        // Unlike the optString calls, getString throws
                                        // JSONException when photo2 or approve is absent, which
                                        // abandons the whole parse and sends no message.
                                        String photo2 = arrayJson.getString("photo2");
                                        String approve = arrayJson.getString("approve");
                                        RoomEntty entity = new RoomEntty();
                                        entity.setSuites_layer(name);
                                        entity.setMobile(phone);
                                        entity.setTenant_user_id(guid);
                                        entity.setDesces(photo2);
                                        entity.setBuildingId(id);
                                        entity.setRoomType(approve);
                                        catalogList.add(entity);
                                    }
                                    System.out.println("来访审批申请列表个：" + catalogList.size());
                                    // Replaces the default only when the array exists, even if it
                                    // has zero entries.
                                    msg = handler.obtainMessage(UPDATE_ADAPTER, catalogList);
                                }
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recordImg) {
            // Starts a fresh copy of this activity on top rather than reloading this one.
            Intent intent = new Intent(ApprovalActivity.this, ApprovalActivity.class);
            intent.putExtra("title", "来访申请列表记录");
            startActivity(intent);
        }
    }
}
