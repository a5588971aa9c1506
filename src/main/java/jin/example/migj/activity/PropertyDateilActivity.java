/*
 * Loads and shows one notice whose id arrives as the "messageId" intent extra. onCreate registers
 * the activity with GjApplication, sets the stored "numG" value to 0, builds the views and POSTs
 * to the notice_detail endpoint. The callback decrypts the reply and copies id, title, main and
 * addtime into the entty field. It then posts code 100 so handler calls showUi on the main thread,
 * while codes 200 and -101 show Toasts instead.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.PropertyEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDateilActivity extends Activity {
    private LinearLayout property_back;
    private TextView property_de_type, property_de_time, property_de_mesage;
    private String messageId;
    /**
     * The callback writes the fields that showUi displays here, before it posts code 100.
     */
    PropertyEntty entty = new PropertyEntty();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Code 200 shows a fixed text and does not read the server message placed in msg.obj.
            switch (msg.what) {
                case 200:
                    Toast.makeText(getApplicationContext(), "数据有误", Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    showUi();
                    break;

                case -101:// 网络访问错误时
                    Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GjApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        // This reset happens on every open, even when the network check in postMeage then fails.
        SharedPreferencesMgr.setInt("numG", 0);
        // If the extra is absent, messageId is null and string concatenation puts "id=null" into
        // the request body.
        messageId = intent.getStringExtra("messageId");
        initView();
        postMeage();
    }

    private void initView() {
        setContentView(R.layout.property_dateil_activity);
        property_back = findViewById(R.id.property_back);
        property_de_type = findViewById(R.id.property_de_type);
        property_de_time = findViewById(R.id.property_de_time);
        property_de_mesage = findViewById(R.id.property_de_mesage);

        property_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showUi() {
        property_de_type.setText(entty.message);
        property_de_time.setText(entty.time);
        // Two full-width spaces indent the first line of the body. Views are only touched here,
        // which runs from handler on the main thread.
        property_de_mesage.setText("　　" + entty.content);
    }

    private void postMeage() {
        if (!Network.checkNetWork(PropertyDateilActivity.this)) {
            Toast.makeText(PropertyDateilActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://backend.example/tenant.php/home/Tenant/notice_detail";
        String data = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&id=" + messageId + "&token=" + SharedPreferencesMgr.getString("token", "");
        try {

            HttpUtils.doPostAsyn(url, data, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    String jiemi = null;

                    try {
                        // A decryption failure posts -101 and returns, so the text views keep
                        // their layout defaults.
                        jiemi = new AESCrypt().decrypt(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-101);
                        return;
                    }
                    Message message = new Message();
                    if (!result.equals("")) {
                        try {
                            JSONObject obj = new JSONObject(jiemi);
                            String status = obj.optString("status");
                            if (status.equals("success")) {
                                message.what = 100;
                                // On success "resulf" is an object holding id, title, main (the
                                // body text) and addtime. Otherwise it is the string put into
                                // message.obj.
                                JSONObject obj_resulf = obj.optJSONObject("resulf");
                                if (obj_resulf != null) {
                                    entty.messageId = obj_resulf.optString("id");
                                    entty.message = obj_resulf.optString("title");
                                    entty.content = obj_resulf.optString("main");
                                    entty.time = obj_resulf.optString("addtime");
                                    handler.sendEmptyMessage(100);
                                }
                            } else {
                                message.what = 200;
                                message.obj = obj.optString("resulf");
                            }
                            // A JSONException skips this send, so malformed JSON leaves the screen
                            // as laid out, with no Toast.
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
