/*
 * Shows the details of one maintenance order, picked by the "mid" intent extra, and links to photo
 * viewing, the keeper's chat and phone, and the evaluation screen. onCreate must call initView
 * before getData, because initView reads maintainId and getData sends it. The HTTP callback
 * decrypts any reply that is not plain JSON and parses it into the string fields and the two image
 * lists. It then sends 100 or 102 to the handler, which copies those fields into the views and
 * refreshes both grid adapters. The callback writes this state and the handler reads it.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jin.example.migj.R;
import jin.example.migj.adapter.FaultPhotoGridViewAdapter;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Text of the toast shown on code 102. The callback sets it to the server's "msg" value, or to
     * a fixed network-error text when decryption fails.
     */
    private String mTip;
    private ImageView mBackImg;
    private TextView mRoomNameText,mMaintenanceNameText,mIsEnterText,mTimeText,mPriceText,mRemarksText,mKeepNameText,mPhoneText,mEvaluate;
    private MyGridView mCGridview,mCommentGridview;
    private RelativeLayout mAvatarLayout;
    /**
     * These are filled from the "account" object and its "comment_commnet" child. They stay null
     * until a success reply arrives. The handler reads them only on code 100, but onClick may read
     * keeper_id, building_id, suites_id and phone before that.
     */
    private String service_name,appointment,time_point,is_enter,details,keeper_id,keeper,suites,account,phone,maintainId,result_star,comment,commentContent,building_id,suites_id;
    /**
     * Both lists are handed by reference to the adapters built in initView and are only appended
     * to, never replaced. The grids show new items once the handler calls notifyDataSetChanged.
     */
    private ArrayList<String> mImagePathList = new ArrayList<>();
    private ArrayList<String> mImageCommentList = new ArrayList<>();
    private FaultPhotoGridViewAdapter mImgAdapter;
    private FaultPhotoGridViewAdapter mImgCommentAdapter;
    private RatingBar mRbstaff;
    private TextView mComment;
    private LinearLayout mCommentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairdetail);
        initView();
        getData();
    }

    private void initView() {
        // The adapters wrap the same list objects the callback fills later, so the adapters never
        // need to be rebuilt.
        mImgAdapter = new FaultPhotoGridViewAdapter(this, mImagePathList);
        mImgCommentAdapter = new FaultPhotoGridViewAdapter(this,mImageCommentList);
        mEvaluate = (TextView) findViewById(R.id.evaluate);
        mBackImg = (ImageView) findViewById(R.id.backImg);
        mRoomNameText = (TextView) findViewById(R.id.roomNameText);
        mMaintenanceNameText = (TextView) findViewById(R.id.maintenanceNameText);
        mIsEnterText = (TextView) findViewById(R.id.isEnterText);
        mTimeText = (TextView) findViewById(R.id.timeText);
        mPriceText = (TextView) findViewById(R.id.priceText);
        mRemarksText = (TextView) findViewById(R.id.remarksText);
        mCGridview = (MyGridView) findViewById(R.id.cGridview);
        mAvatarLayout = (RelativeLayout) findViewById(R.id.avatarLayout);
        mKeepNameText = (TextView) findViewById(R.id.keepNameText);
        mRbstaff = (RatingBar) findViewById(R.id.rb_staff);
        mComment = (TextView) findViewById(R.id.comment);
        mCommentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        mCommentGridview = (MyGridView) findViewById(R.id.commentGridview);
        mPhoneText = (TextView) findViewById(R.id.phoneText);

        mEvaluate.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mAvatarLayout.setOnClickListener(this);
        mPhoneText.setOnClickListener(this);

        mCGridview.setAdapter(mImgAdapter);
        mCommentGridview.setAdapter(mImgCommentAdapter);
        // A tap opens ShowBigPictrues with the whole list and the tapped index as a string; the
        // third photo, for example, passes "2".
        mCGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent1 = new Intent(RepairDetailActivity.this, ShowBigPictrues.class);
                intent1.putExtra("list", mImagePathList);
                intent1.putExtra("position", i + "");
                startActivity(intent1);
            }
        });
        mCommentGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent1 = new Intent(RepairDetailActivity.this, ShowBigPictrues.class);
                intent1.putExtra("list", mImageCommentList);
                intent1.putExtra("position", i + "");
                startActivity(intent1);
            }
        });
        // Read here, before getData runs in onCreate. Without the extra it stays null, and string
        // concatenation puts "m_id=null" into the request body.
        if (getIntent().hasExtra("mid")) {
            maintainId = getIntent().getStringExtra("mid");
        }

    }

    private void getData() {
        // Form-encoded body. User id and token come from shared preferences and default to an
        // empty string when absent.
        String data = "user_id="+ SharedPreferencesMgr.getString("id","")+"&token="+SharedPreferencesMgr.getString("token","")+"&m_id=" + maintainId;
        System.out.println("故障订单详情参数：https://admin.app.example/api/Maintenancecomment/comment?m_id=" + maintainId);
        try {
            // The callback never touches views itself; it only stores fields and posts a message,
            // and the handler applies them to the views.
            HttpUtils.doPostAsyn("https://admin.app.example/api/Maintenancecomment/comment", data, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    System.out.println("故障订单详情返回：" + result);
                    // A reply that is not valid JSON is treated as encrypted and decrypted with
                    // AESCrypt. If decryption throws, the user gets the network-error toast
                    // through code 102 and parsing is skipped.
                    if (! Constants.isJSONValid(result)) {
                        try {
                            AESCrypt aesCrypt = new AESCrypt();
                            result = aesCrypt.decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            mTip = "网络连接异常，请稍候重试";
                            handler.sendEmptyMessage(102);
                            return;
                        }
                    }
                    // A JSONException from the parsed text is only logged. No message is sent, so
                    // the screen keeps its empty views.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        System.out.println("故障订单："+result);
                        if (jsonObject != null) {
                            Message message = new Message();
                            // optString returns an empty string for a missing key. A reply without
                            // "status" therefore takes the 102 branch and toasts whatever "msg"
                            // held, possibly nothing.
                            String status = jsonObject.optString("status");
                            mTip = jsonObject.optString("msg");
                            if (status.equals("success")) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("account");
                                service_name = jsonObject1.optString("service_name");
                                appointment = jsonObject1.optString("appointment");
                                time_point = jsonObject1.optString("time_point");
                                is_enter = jsonObject1.optString("is_enter");
                                details = jsonObject1.optString("details");
                                keeper_id = jsonObject1.optString("keeper_id");
                                keeper = jsonObject1.optString("keeper");
                                suites = jsonObject1.optString("suites");
                                account = jsonObject1.optString("account");
                                phone = jsonObject1.optString("keeper_mobile");
                                building_id = jsonObject1.optString("building_id");
                                suites_id = jsonObject1.optString("suites_id");
                                comment = jsonObject1.optString("comment");

                                // The image list comes as the JSON text of a string array and is
                                // split by hand. The outer brackets are stripped, the rest is
                                // split on commas, each item loses its first and last character
                                // (the quotes), and then the R.string.fsd text is removed. For
                                // example, ["a.jpg","b.jpg"] yields a.jpg and b.jpg. A length of 2
                                // or less, such as "[]" or an empty string, means there are no
                                // images. Paths must not contain commas.
                                String maintenance_images = jsonObject1.optString("maintenance_images");
                                if (maintenance_images.length() > 2) {//"[]"：没有图
                                    maintenance_images = maintenance_images.substring(1, maintenance_images.length() - 1);
                                    String[] path = maintenance_images.split(",");
                                    for (int i = 0; i < path.length; i++) {
                                        String pathString = path[i];
                                        pathString = pathString.substring(1, pathString.length() - 1).replace(getResources().getString(R.string.fsd), "");
                                        mImagePathList.add(pathString);
                                        System.out.println("维修图：" + pathString);
                                    }
                                }

                                // An order that has not been evaluated may lack this child object.
                                // Putting an empty object in its place makes the optString calls
                                // below return empty strings instead of failing.
                                JSONObject jsonObject2 = jsonObject1.optJSONObject("comment_commnet");
                                if (jsonObject2 == null) {//还没评价时可能没有评价
                                    jsonObject2 = new JSONObject();
                                }
                                commentContent = jsonObject2.optString("comment");
                                result_star = jsonObject2.optString("result_star");
                                String commentImage = jsonObject2.optString("commnet_images");
                                // Parsed the same way as maintenance_images, into the list that
                                // the comment grid shows.
                                if (commentImage.length() > 2) {//"[]"：没有图
                                    commentImage = commentImage.substring(1, commentImage.length() - 1);
                                    String[] path = commentImage.split(",");
                                    for (int i = 0; i < path.length; i++) {
                                        String pathString = path[i];
                                        pathString = pathString.substring(1, pathString.length() - 1).replace(getResources().getString(R.string.fsd), "");
                                        mImageCommentList.add(pathString);
                                        System.out.println("评价图：" + pathString);
                                    }
                                }

                                // Code 100 is set only after both lists are filled, so the handler
                                // always refreshes complete lists.
                                message.what = 100;
                            } else {
                                message.what = 102;
                            }
                            handler.sendMessage(message);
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

    /**
     * Created during activity construction without a looper argument, so it binds to the main
     * thread and handleMessage runs there. Any other code, such as the what-0 message sent from
     * saveData, matches no case and is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    mRoomNameText.setText(suites);
                    mMaintenanceNameText.setText(service_name);
                    mTimeText.setText(appointment+" "+time_point);
                    mRemarksText.setText(details);
                    // "0" shows "否" (no). Any other value, including an empty string, shows "是"
                    // (yes).
                    if(is_enter.equals("0")){
                        mIsEnterText.setText("否");
                    }else{
                        mIsEnterText.setText("是");
                    }

                    mKeepNameText.setText(keeper);
                    mPriceText.setText(account);
                    mPhoneText.setText(phone);
                    mComment.setText(commentContent);

                    // result_star is empty when there is no evaluation, and this guard skips
                    // parsing it. A value of "4" sets the bar to four stars.
                    if (!TextUtils.isEmpty(result_star)) {
                        int star = Integer.valueOf(result_star);
                        mRbstaff.setNumStars(star);
                    }
                    // A comment value of "0" means not yet evaluated: the evaluate button is shown
                    // and the comment section hidden. Any other value hides the button and shows
                    // the submitted evaluation.
                    if (comment.equals("0")){
                        mEvaluate.setVisibility(View.VISIBLE);
                        mCommentLayout.setVisibility(View.GONE);
                    }else{
                        mEvaluate.setVisibility(View.GONE);
                        mCommentLayout.setVisibility(View.VISIBLE);
                    }

                    mImgAdapter.notifyDataSetChanged();
                    mImgCommentAdapter.notifyDataSetChanged();

                    break;
                case 102://状态失败
                    Toast.makeText(RepairDetailActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backImg:
                finish();
                break;
            case R.id.avatarLayout:
                // saveData posts the keeper, tenant and room pairing without waiting for it to
                // finish, so the chat screen can open before that request completes.
                saveData(keeper_id,building_id,suites_id);
                Intent intent = new Intent(this,ChatActivity.class);
                intent.putExtra("repairId",keeper_id);
                intent.putExtra("address",keeper);
                startActivity(intent);
                break;
            case R.id.evaluate:
                Intent intent1 = new Intent(this, EvaluateActivity.class);
                // EvaluateActivity gets the same order id that this screen loaded.
                intent1.putExtra("maintainId",maintainId);
                startActivity(intent1);
                break;
            case R.id.phoneText:
                call2(phone);
                break;
        }
    }

    public void call2(String number) {
        // ACTION_DIAL only fills in the number in the dialer; the user still has to press call, so
        // no call permission is used here.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Starts the dialer in its own task rather than on top of this activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    //保存点击用户详情数据
    public void saveData(String keeper_id,String building_id,String suites_id){
        // The tenant id comes from the "id" stored in shared preferences, the same value getData
        // sends as user_id.
        String data = "keeper_id="+keeper_id + "&tenant_id="+ SharedPreferencesMgr.getString("id","")+"&suites_id="+suites_id+"&building_id="+building_id;
        try {
            System.out.println("点击用户："+data);
            HttpUtils.doPostAsyn("https://admin.app.example/api/maintenance/chat_list_save", data, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // Same decrypt fallback as getData, but a failure here returns silently with
                    // no toast.
                    if (!Constants.isJSONValid(result)) {
                        try {
                            AESCrypt aesCrypt = new AESCrypt();
                            result = aesCrypt.decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            return;
                        }
                    }
                    System.out.println("点击用户详情数据："+result);

                    try {
                        // The message has what 0, which the handler's switch ignores, so this
                        // reply changes nothing on screen.
                        Message msg = new Message();
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.optString("status").equals("success");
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
}
