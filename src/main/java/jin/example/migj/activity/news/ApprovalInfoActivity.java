/*
 * Shows one visit request and lets the owner approve or refuse it, or, in record mode, shows its
 * final status. initView fills the views from the extras set by ApprovalActivity, and the title
 * decides between the button row and the status image. A button tap stores the state in mType and
 * calls onSend, whose callback saves the reply text in mTip and sends tag 100 on success or 101
 * otherwise. The handler toasts mTip and, only on 100, calls onSend2 to post the same state and
 * guid to the second service.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalInfoActivity extends Activity implements View.OnClickListener {

    private TextView mUserNameText;
    private TextView mPhoneText;
    private ImageView mAvatarImg;
    private LinearLayout mBtnLayout;
    private TextView mRefuseText;
    private TextView mAgreeText;
    private ImageView mStatueImg;
    private String mGuid;
    private String mTitle;
    private String mType;
    private String mApprove;
    private String mUserImg;
    /**
     * Written by the network callback and read by the handler after the message arrives, so it
     * must be set before sendMessage.
     */
    private String mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
        initView();
    }

    private void initView() {
        mUserNameText = (TextView) findViewById(R.id.userNameText);
        mPhoneText = (TextView) findViewById(R.id.phoneText);
        mAvatarImg = (ImageView) findViewById(R.id.avatarImg);
        mRefuseText = (TextView) findViewById(R.id.refuseText);
        mAgreeText = (TextView) findViewById(R.id.agreeText);
        mStatueImg = (ImageView) findViewById(R.id.statueImg);
        mBtnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        mRefuseText.setOnClickListener(this);
        mAgreeText.setOnClickListener(this);
        if (getIntent().hasExtra("userName")) {
            mUserNameText.setText(getIntent().getStringExtra("userName"));
        }
        if (getIntent().hasExtra("userPhone")) {
            mPhoneText.setText(getIntent().getStringExtra("userPhone"));
        }
        if (getIntent().hasExtra("guid")) {
            mGuid = getIntent().getStringExtra("guid");
        }
        if (getIntent().hasExtra("userImg")) {
            mUserImg = getIntent().getStringExtra("userImg");
            ImageLoader.getInstance().displayImage(mUserImg, mAvatarImg);
        }
        if (getIntent().hasExtra("title")) {
            mTitle = getIntent().getStringExtra("title");
        }
        // A title extra is required here, since mTitle has no other source; record mode hides the
        // buttons and shows the status image instead.
        if (mTitle.equals("来访申请列表记录")) {
            mBtnLayout.setVisibility(View.GONE);
            mStatueImg.setVisibility(View.VISIBLE);
            if (getIntent().hasExtra("approve")) {
                mApprove = getIntent().getStringExtra("approve");
            }
            // When approve holds the text "null" no status image is set; "1" shows the approved
            // image and any other value the denied one.
            if (!mApprove.equals("null")) {
                if (mApprove.equals("1")) {
                    mStatueImg.setBackgroundResource(R.mipmap.throughaccess);
                } else {
                    mStatueImg.setBackgroundResource(R.mipmap.accessdenied);
                }
            }

        } else {
            mBtnLayout.setVisibility(View.VISIBLE);
            mStatueImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agreeText) {
            // "1" means approve and "-1" means refuse; mType keeps the choice so onSend2 can reuse
            // it after the first request succeeds.
            mType = "1";
            onSend(mType);
        } else if (id == R.id.refuseText) {
            mType = "-1";
            onSend(mType);
        }
    }

    public void onBack(View v) {
        finish();
    }

    public void onSend(String str) {
        String interfaceName = "http://gateway.service.example:11255/api/mainapi/ApproveUser";
        // Parameters are joined without URL encoding, so mGuid is sent exactly as received in the
        // guid extra.
        String params = "State=" + str + "&GUID=" + mGuid;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("State", str);
            jsonBody.put("GUID", mGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("审批业主/访客信息--》" + interfaceName + jsonBody.toString());
        try {
            HttpUtils.doPostAsyn(interfaceName, params, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    System.out.println("审批业主/访客信息--》" + result);
                    if (result != null) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.optString("status");
                            Message msg = new Message();
                            // Status "0" means success; any other value, including a missing one,
                            // takes the 101 path.
                            if (status.equals("0")) {
                                msg.what = 100;
                            } else {
                                msg.what = 101;
                            }
                            // Stored before sendMessage so the handler's toast reads the new reply
                            // text.
                            mTip = json.optString("message");
                            // A result that is null or not valid JSON sends nothing, so no toast
                            // appears.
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
        public void handleMessage(android.os.Message msg) {
            // Runs on the main thread, which the toasts need; case 100 starts the second request
            // before showing the toast.
            switch (msg.what) {
                case 100:
                    onSend2();
                    Toast.makeText(ApprovalInfoActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    Toast.makeText(ApprovalInfoActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void onSend2() {
        String interfaceName = "http://api.service.example/api/jh/approve";
        // Reuses mType and mGuid from the first request, so it must only run after onSend has set
        // them.
        String params = "state=" + mType + "&guid=" + mGuid;
        System.out.println("审批业主/访客信息--》" + interfaceName + params);
        try {
            HttpUtils.doPostAsyn(interfaceName, params, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    System.out.println("审批业主/访客信息--》" + result);
                    if (result != null) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.optString("status");
                            Message msg = new Message();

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
