/*
 * Shows the signed-in tenant's notices as a list. onCreate builds the views, starts a POST to the
 * notice_list endpoint, and binds a PropertyAdapter to the shared propertyEntties list. The
 * request callback decrypts the reply with AESCrypt, parses the JSON and appends one entry for
 * each item of the notice and system arrays. It then posts a code to handler, which refreshes the
 * adapter or shows a Toast. Tapping a row opens a detail screen chosen by the entry's stytle and
 * marks that row's status as "2".
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.PropertyAdapter;
import jin.example.migj.entty.PropertyEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyActivity extends Activity {
    private LinearLayout property_back;
    private ListView property_list;
    private PropertyAdapter adapter;
    /**
     * The adapter is given this same list, so rows appended by the callback only appear after
     * adapter.notifyDataSetChanged().
     */
    private List<PropertyEntty> propertyEntties = new ArrayList<PropertyEntty>();
    private String tip;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 100 means rows were appended. Code 200 means a non-success status, with tip
            // already set to the server text. Code -101 means decrypting the reply threw.
            switch (msg.what) {
                case 100:

                    adapter.notifyDataSetChanged();
                    break;

                case -101:// 网络访问错误时
                    Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // postMeage runs before the adapter exists. This works because handler runs on the main
        // looper, so none of its messages can be handled before onCreate returns and adapter is
        // set.
        postMeage();
        adapter = new PropertyAdapter(this, propertyEntties);
        property_list.setAdapter(adapter);
        property_list.setDivider(null);
        property_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A stytle of "1" marks an item from the notice array and opens
                // PropertyDateilActivity. Any other value opens SystemDateilActivity, and the
                // system array sets "2". Both receive the row's messageId as the "messageId"
                // extra.
                if (propertyEntties.get(position).stytle.equals("1")){
                    startActivity(new Intent(PropertyActivity.this, PropertyDateilActivity.class).putExtra("messageId", propertyEntties.get(position).messageId));
                }else {
                    startActivity(new Intent(PropertyActivity.this,SystemDateilActivity.class).putExtra("messageId", propertyEntties.get(position).messageId));
                }
                // Only the local entry is changed before the redraw; nothing is sent to the server
                // here.
                propertyEntties.get(position).status = "2";
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_property);
        property_list = findViewById(R.id.property_list);
        property_back = findViewById(R.id.property_back);
        property_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void postMeage() {
        // With no network this shows a Toast and returns, so the list stays empty and handler gets
        // no message.
        if (!Network.checkNetWork(PropertyActivity.this)) {
            Toast.makeText(PropertyActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://backend.example/tenant.php/home/tenant/notice_list";
        // The body is form-encoded from stored preferences, and a missing value becomes empty,
        // e.g. "user_id=&token=".
        String data = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&token=" + SharedPreferencesMgr.getString("token", "");
        try {
            HttpUtils.doPostAsyn(url, data, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    String jiemi = null;
                    try {
                        // If decryption throws, -101 is posted and the reply is dropped, so the
                        // user sees the timeout Toast.
                        jiemi = new AESCrypt().decrypt(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-101);
                        return;
                    }
                    Message message = new Message();
                    // The emptiness test is on the raw result. An empty reply that decrypts
                    // without error sends no message.
                    if (!result.equals("")) {
                        try {
                            JSONObject obj = new JSONObject(jiemi);
                            String status = obj.optString("status");
                            if (status.equals("success")) {
                                message.what = 100;
                                // On success the key "resulf" holds an object with the notice and
                                // system arrays. On failure the same key holds the message string
                                // that becomes tip.
                                JSONObject obj_result = obj.optJSONObject("resulf");
                                JSONArray array_notice = obj_result.optJSONArray("notice");
                                JSONArray array_system = obj_result.optJSONArray("system");
                                // Notice items are added before system items, each group in server
                                // order. A missing array is skipped.
                                if (array_notice != null) {
                                    for (int i = 0; i < array_notice.length(); i++) {
                                        JSONObject temp_notice = array_notice.optJSONObject(i);
                                        PropertyEntty entty = new PropertyEntty();
                                        entty.messageId = temp_notice.optString("id");
                                        entty.message = temp_notice.optString("title");
                                        entty.time = temp_notice.optString("addtime");
                                        entty.status = temp_notice.optString("status");
                                        entty.stytle = "1";
                                        propertyEntties.add(entty);
                                    }
                                }
                                if (array_system != null) {
                                    for (int i = 0; i < array_system.length(); i++) {
                                        JSONObject temp_system = array_system.optJSONObject(i);
                                        PropertyEntty entty = new PropertyEntty();
                                        entty.messageId = temp_system.optString("id");
                                        entty.message = temp_system.optString("title");
                                        entty.time = temp_system.optString("addtime");
                                        entty.status = temp_system.optString("status");
                                        entty.stytle = "2";
                                        propertyEntties.add(entty);
                                    }
                                }
                            } else {
                                message.what = 200;
                                tip = obj.optString("resulf");
                            }
                            // One message is sent per parsed reply. A JSONException skips it,
                            // leaving the screen unchanged and showing no Toast.
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
