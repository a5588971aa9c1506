/*
 * Shows a chat thread between the current user and the party whose id arrives as the "repairId"
 * extra, and posts new messages to it. onCreate builds the views, attaches a text watcher that
 * keeps the list scrolled to the end, then requests the thread. Both network calls go through
 * HttpUtils.doPostAsyn and report back only by posting messages to the shared handler, which
 * refills mList, the same list the adapter reads. mTip carries the text for error toasts from the
 * callbacks to the handler. A successful send does not append locally; it makes the handler fetch
 * the whole thread again.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.ChatAdapter;
import jin.example.migj.entty.ChatEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天
 *
 */
public class ChatActivity extends Activity implements OnClickListener {

    private EditText mContentEdit;
    private ListView mChatListView;
    private ChatAdapter mAdapter;
    /**
     * Code the fetch callback uses to hand a sorted list to the handler; it must differ from 0x64
     * and 0x6e so the handler's switch can tell the three apart.
     */
    private static final int UPDATE_ADAPTER = 0x11;
    private Button mSendBtn;
    private TextView mTitle;
    /**
     * Written by a network callback just before it posts code 0x6e, then read by the handler for
     * the toast, so it must be set before the message is sent.
     */
    private String mTip;
    /**
     * Stays null when the starting intent has no "repairId" extra; it is appended into both
     * request bodies as it stands.
     */
    private String repairId;
    /**
     * Shared with the adapter, so it is refilled in place with clear and addAll and never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private List<ChatEntty> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // initView must run first: the watcher attaches to mContentEdit and reads mList, and the
        // fetch response needs mAdapter and mChatListView to exist.
        initView();
        intiEditView();
        getChatData();
    }

    private void intiEditView() {
        mContentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Selecting position mList.size() aims at the end of the list, so the newest
                // message stays in view while the user types.
                mChatListView.setSelection(mList.size());
            }

            @Override
            public void afterTextChanged(Editable s) {
                mChatListView.setSelection(mList.size());
            }
        });
    }


    /**
     * Takes a View so it matches the click-handler signature; the view is ignored and the screen
     * just closes.
     */
    public void onBack(View view) {
        finish();
    }


    public void initView() {
        mChatListView = (ListView) findViewById(R.id.chatListView);
        mContentEdit = (EditText) findViewById(R.id.contentEdit);
        mTitle = (TextView) findViewById(R.id.title);
        mSendBtn = (Button) findViewById(R.id.sendBtn);
        mSendBtn.setOnClickListener(this);
        mList = new ArrayList<ChatEntty>();
        if (getIntent().hasExtra("repairId")) {
            repairId = getIntent().getStringExtra("repairId");
        }
        if (getIntent().hasExtra("address")) {
            String addr = getIntent().getStringExtra("address");
            mTitle.setText(addr);
        }
        // The adapter is built over mList itself, so later changes to mList show after
        // notifyDataSetChanged.
        mAdapter = new ChatAdapter(this, mList);
        mChatListView.setAdapter(mAdapter);
        mChatListView.setSelection(mList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
                // sendChat reads and encodes the edit text synchronously, so the text is captured
                // before the next line clears the box.
                sendChat();
                mContentEdit.setText("");
                mAdapter.notifyDataSetChanged();
                mChatListView.setSelection(mList.size());
                break;
            default:
                break;
        }
    }

    //隐藏软键盘
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        // Does nothing when the window's soft input mode is already the hidden state, or when no
        // view has focus to supply a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //发送聊天内容
    public void sendChat() {
        try {
            StringBuilder paramBuf = new StringBuilder();
            // Form-encoded body in which only the message is URL-encoded as UTF-8; the ids go in
            // raw. For example, typing "a b&c" sends message=a+b%26c.
            paramBuf.append("send_id=" + SharedPreferencesMgr.getString("id", ""));
            paramBuf.append("&receive_id=" + repairId);
            paramBuf.append("&message=" + URLEncoder.encode(mContentEdit.getText().toString(), "UTF-8"));
            System.out.println("发送聊天数据:" + paramBuf);
            HttpUtils.doPostAsyn("https://admin.rental-service.example/api/maintenance/chat_message_save", paramBuf.toString(), handler, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    // A response that is not valid JSON is treated as encrypted and decrypted with
                    // AESCrypt; if that throws, the user gets the generic network-error toast
                    // through code 0x6e and parsing is skipped.
                    if (!Constants.isJSONValid(result)) {
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            result = null;
                            mTip = "网络连接异常，请稍候重试";
                            handler.sendEmptyMessage(0x6e);
                            return;
                        }
                    }
                    System.out.println("聊天发送数据返回：" + result);
                    try {
                        Message msg = new Message();
                        JSONObject jsonObj = new JSONObject(result);
                        // optString returns an empty string when status is missing, so such a
                        // reply counts as a failure and shows the server's msg (also possibly
                        // empty) as a toast.
                        String status = jsonObj.optString("status");
                        mTip = jsonObj.optString("msg");
                        if (status.equals("success")) {
                            // Code 0x64 makes the handler reload the thread, which is how the sent
                            // message appears in the list.
                            msg.what = 0x64;
                        } else {
                            msg.what = 0x6e;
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

    //获取聊天内容
    public void getChatData() {
        try {
            StringBuilder paramBuf = new StringBuilder();
            // The ids swap places relative to sendChat: repairId goes as keeper_id and the user's
            // own id as tenant_id.
            paramBuf.append("keeper_id=" + repairId);
            paramBuf.append("&tenant_id=" + SharedPreferencesMgr.getString("id", ""));
            System.out.println("获取聊天：https://admin.rental-service.example/api/maintenance/chat_message?" + paramBuf);
            HttpUtils.doPostAsyn("https://admin.rental-service.example/api/maintenance/chat_message", paramBuf.toString(), handler, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    if (!Constants.isJSONValid(result)) {
                        try {
                            result = new AESCrypt().decrypt(result);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            result = null;
                            mTip = "网络连接异常，请稍候重试";
                            handler.sendEmptyMessage(0x6e);
                            return;
                        }
                    }
                    System.out.println("获取聊天返回：" + result);
                    try {
                        Message msg = new Message();
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.optString("status");
                        if (status.equals("success")) {
                            JSONArray array = jsonObj.optJSONArray("content");
                            List<ChatEntty> list = new ArrayList<ChatEntty>();
                            // Each element becomes one ChatEntty. Example: send_type "1" fills the
                            // left side, "0" fills the right, and any other value fills neither
                            // yet is still added with its flag and time.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                String content = obj.optString("message");
                                String time = obj.optString("send_time");
                                String type = obj.optString("send_type");
                                ChatEntty entty = new ChatEntty();
                                if (type.equals("1")) {
                                    entty.setLeftContent(content);
                                }
                                if (type.equals("0")) {
                                    entty.setRightContent(content);
                                }
                                entty.setChatTime(time);
                                entty.setFlag(type);
                                list.add(entty);

                            }
                            // Sorts by the send_time strings compared lexically, which matches
                            // time order only while every entry uses the same fixed-width format.
                            Collections.sort(list, new CalendarComparator());
                            // obtainMessage attaches the list as msg.obj, replacing the blank
                            // Message built above.
                            msg = handler.obtainMessage(UPDATE_ADAPTER, list);
                        } else {
                            msg.what = 0x6e;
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
     * Inner (non-static) comparator that orders entries by their chat time strings in ascending
     * order.
     */
    class CalendarComparator implements Comparator<ChatEntty> {

        @Override
        public int compare(ChatEntty entty1, ChatEntty entty2) {
            return entty1.getChatTime().compareTo(entty2.getChatTime());
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage can touch views.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x6e:
                    Toast.makeText(ChatActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    break;
                case 0x64:
                    // Reloads the thread from the server; the clear and notify that follow refresh
                    // the current list until the UPDATE_ADAPTER reply arrives.
                    getChatData();
                    mContentEdit.setText("");
                    mAdapter.notifyDataSetChanged();
                    mChatListView.setSelection(mList.size());
                    break;

                case UPDATE_ADAPTER:
                    List<ChatEntty> list;
                    list = (List<ChatEntty>) msg.obj;
                    // Cleared before the size check, so a fetch that returns zero entries empties
                    // the shown thread instead of keeping old messages.
                    mList.clear();
                    if (list.size() > 0 && mAdapter != null) {
                        mList.addAll(list);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the end after the reload so the latest message is visible.
                    mChatListView.setSelection(mList.size());
                    break;

                default:
                    break;
            }
        }
    };

}
