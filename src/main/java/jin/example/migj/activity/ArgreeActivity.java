/*
 * Shows a feedback form. On creation it fetches the list of feedback types into a shared list that
 * backs a grid. The user picks at most one type, and the chosen type id is posted with the contact
 * text and the message. Both requests are posted asynchronously with the user id and token read
 * from the "preference" store. Their callbacks decrypt the reply, parse the JSON and report back
 * through one Handler by message code: 100 refreshes the grid, 200 shows the server text and
 * closes the screen, 201 only shows that text, and -101 reports a failed decrypt.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.argreeGridviewAdapter;
import jin.example.migj.entty.argreeEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.whilte.NoScrollGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArgreeActivity extends Activity {
    private NoScrollGridView argree_gridView;  // 类型
    private EditText argree_phone;           // 联系方式
    private EditText argree;                 //意见信息
    private  Button argree_post;             //提交按钮
    private  LinearLayout argree_back;
    /**
     * Several parts share this list: the type-request callback appends entries to it, the adapter
     * renders it, the click listener toggles each entry's chex, and postFeet reads the chosen
     * feedbaceId from it.
     */
    List<argreeEntty> argreeEntty = new ArrayList<argreeEntty>();  // 反馈类型实体
    private argreeGridviewAdapter adapter;
    private ProgressDialog pd;
    /**
     * Holds the server text from the submit reply. It is set in the callback before the 200 or 201
     * message is sent, so the handler can show it.
     */
    String tip;
    private final String mPageName = "ArgreeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ///////友盟统计
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Must run before postFeedback and postFeet, because both read id and token from this
        // store.
        SharedPreferencesMgr.init(this, "preference");
        GjApplication.getInstance().addActivity(this);
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.Is_the_registered));
        initView();
        // The type request starts before the adapter is created. The refresh still finds adapter
        // set, because code 100 is handled through the Handler's queue, which only runs after
        // onCreate returns.
        postFeedback();
        adapter = new argreeGridviewAdapter(this, R.layout.item_argree, argreeEntty);// 配置适配器
        argree_gridView.setAdapter(adapter);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    // 界面控件处理
    private void initView(){
        setContentView(R.layout.activity_argree);  // 加载布局
        argree_gridView=(NoScrollGridView)findViewById(R.id.argree_gridView);// 类型
        argree_phone=(EditText)findViewById(R.id.argree_phone); // 联系方式
        argree=(EditText)findViewById(R.id.argree);     // 意见信息
        argree_post=(Button)findViewById(R.id.argree_post);  // 提交
        argree_back=(LinearLayout)findViewById(R.id.argree_back); // 返回

        argree_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                // Keeps at most one type checked: the tapped item flips and every other item is
                // cleared. Example with three types: tapping the second sets only it to true, and
                // tapping it again leaves all three false, so submit will then ask for a type.
                for (int i=0;i<argreeEntty.size();i++){

                    if (i==position){
                        argreeEntty.get(position).chex=!argreeEntty.get(position).chex;
                    }else {
                        argreeEntty.get(i).chex=false;
                    }
                }

                adapter.notifyDataSetChanged();

            }
        });
        argree_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               postFeet();

            }
        });
        argree_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    ArgreeActivity.this.finish();
            }
        });
    }

    /**
     *
     * 提交意见反馈
     */
    private void postFeet(){
        String phone=argree_phone.getText().toString();
        String content=argree.getText().toString();
        String styleId="";

        // If several items were checked, the last one would win. The click handler keeps at most
        // one checked, so this yields that item's id or stays empty.
        for (int i=0;i<argreeEntty.size();i++){
            if (argreeEntty.get(i).chex){
                styleId=argreeEntty.get(i).feedbaceId;
            }
        }

        // Checks run in this order and only the first failure is shown: no network, empty contact,
        // empty message, then no type chosen. Text is compared exactly as typed, so spaces alone
        // count as filled.
        boolean isNetOk = Network.checkNetWork(getApplicationContext());
        if (!isNetOk) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        }else if(phone.equals("")){
            Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
        }else if(content.equals("")){
            Toast.makeText(this, "意见信息不能为空", Toast.LENGTH_SHORT).show();
        }else if(styleId.equals("")){
            Toast.makeText(this, "请选择反馈类型", Toast.LENGTH_SHORT).show();
        }else{
            JSONObject object = new JSONObject();
            // The dialog opens before the request. It is dismissed when a reply is parsed, or
            // through code -101 when decryption fails.
            pd.show();
            try {
                // User id and token come from the store and are empty strings if they were never
                // saved.
                object.put("user_id", SharedPreferencesMgr.getString("id", ""));
                object.put("token", SharedPreferencesMgr.getString("token", ""));
                object.put("main", content);                //意见信息
                object.put("contact_information", phone);    // 联系方式
                object.put("feedback_style_id", styleId);  // 类型
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                HttpUtils.doPostAsyn("http://app.housing.example/tenant.php/home/notice/feedback",
                        object.toString(), handler, new HttpUtils.CallBack() {
                            @Override
                            public void onRequestComplete(String result) {
                                String resultDdata = null;
                                try {
                                    // The reply is decrypted first. Any failure sends -101 and
                                    // returns, so no status message follows.
                                    resultDdata = new AESCrypt().decrypt(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(-101);
                                    return;
                                }
                                Message message = new Message();
                                try {
                                    // An empty raw reply skips parsing, and the message is sent
                                    // with what 0, which no handler case matches.
                                    if (!result.equals("")) {
                                        JSONObject object = new JSONObject(resultDdata);
                                        String status = object.optString("status");
                                        pd.dismiss();
                                        if (status.equals("success")) {
                                            message.what = 200;
                                        } else {
                                            message.what = 201;
                                        }
                                        // Set before sendMessage so the handler reads the new
                                        // text.
                                        tip = object.optString("resulf");
                                    }
                                    handler.sendMessage(message);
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
    /**
     *
     * 意见反馈类型
     */
    private void postFeedback(){
        boolean isNetOk = Network.checkNetWork(getApplicationContext());
        if (!isNetOk) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        }else{
            JSONObject object = new JSONObject();
            try {
                // This request sends the user id under the key id, not user_id as the submit
                // request does.
                object.put("id", SharedPreferencesMgr.getString("id", ""));
                object.put("token", SharedPreferencesMgr.getString("token", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                HttpUtils.doPostAsyn("http://app.housing.example/tenant.php/home/notice/feedback_style",
                        object.toString(), handler, new HttpUtils.CallBack() {
                            @Override
                            public void onRequestComplete(String result) {
                                String resultDdata = null;
                                try {
                                    resultDdata = new AESCrypt().decrypt(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(-101);
                                    return;
                                }
                                Message message = new Message();
                                try {
                                    if (!result.equals("")) {
                                        JSONObject object = new JSONObject(resultDdata);
                                        // Types arrive as an array of objects carrying name and
                                        // feedback_style_id. A missing array leaves what at 0, so
                                        // the grid is not refreshed.
                                        JSONArray arr =object.optJSONArray("resulf");
                                        if (arr != null) {
                                            message.what =100;
                                            for (int i =0; i < arr.length(); i++) {
                                                JSONObject rfobj = arr.getJSONObject(i);
                                              argreeEntty rfentry = new argreeEntty();
                                                rfentry.message=rfobj.optString("name");      // 获取反馈类型名字
                                                rfentry.feedbaceId=rfobj.optString("feedback_style_id");      // 获取反馈类型ID
                                                // Entries are appended and never cleared, so the
                                                // list grows by one per type each time this reply is
                                                // handled.
                                                argreeEntty.add(rfentry);
                                            }
                                        }
                                    }
                                    handler.sendMessage(message);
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

    /**
     * Built during construction of the activity, so it is bound to that thread's looper. Every
     * case therefore runs there, where the views, the dialog and the toasts are touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:    // 反馈类型
                    adapter.notifyDataSetChanged();
                    break;
                case -101:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试", Toast.LENGTH_SHORT).show();
                break;
                case 200:          // 提交反馈
                    // Code 200 closes the screen after showing the server text, while 201 shows it
                    // and keeps the form open for another try.
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    ArgreeActivity.this.finish();
                break;
                case 201:
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
