/*
 * Shows and edits the signed-in user's profile: avatar, nickname, real name, ID number, sex, and
 * whether WeChat, QQ and phone are bound. The screen is always drawn from values in
 * SharedPreferencesMgr by showUi, and postUser refreshes those values from the server on every
 * resume. Background work never touches views: the avatar-download thread and the HTTP callbacks
 * set the shared fields headBit, bitmap or sex and send a what-code to handler, which updates the
 * views on the main thread. The avatar path is toOpenCamera (runtime permissions), then
 * PopupWindows, then photo or pic, then onActivityResult (decode and compress into bitmap), then
 * postHeard (Base64 upload). The sex path is SexPopupwindow, then postEditPerson, then handler
 * case 110, with mCover shown behind the popup the whole time.
 */
package jin.example.migj.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.PostPic;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.popupwindow.SexPopupwindow;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.util.OtherUtils;
import jin.example.migj.util.PhotoUtilsAbove23;
import jin.example.migj.util.ToastUtils;
import jin.example.migj.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息
 */
public class PersonMageActivity extends Activity implements OnClickListener {

    /**
     * Filled only by showUi from stored preferences. Each binding has a y/n pair of labels, and
     * showUi keeps exactly one label of each pair visible.
     */
    private TextView personmage_nickname, personmage_name, personmage_username,
            personmage_iden,
            personmage_weibindingn, personmage_qqbindingn,
            personmage_weibindingy, personmage_qqbindingy,
            personmage_phonebindingn, personmage_phonebindingy,
            personmage_sex;
    /**
     * Set from headBit after a download (case 100) or from bitmap after an upload (case 200), and
     * used as the anchor view for PopupWindows.
     */
    private ImageView personmage_head;
    /**
     * Editable rows. Clicks on them are dispatched by this activity's onClick on the view id.
     */
    private RelativeLayout personmage_edit_head, personmage_edit_nicName,
            personmage_edit_name, personmage_edit_iden, personmage_edit_sex;
    private LinearLayout personmage_back;

    /**
     * Overlay that is made visible whenever mSexPopupwindow is shown and hidden on every path that
     * closes it: the negative button, an outside touch, the back row, the back key and a
     * successful save (case 110).
     */
    private LinearLayout mCover;
    /**
     * Created only in BundingQQ. BaseUiListener reads its token, so BundingQQ must run before any
     * QQ login callback arrives.
     */
    private Tencent mTencent;
    /**
     * Static, so each onCreate replaces the shared instance. onClick uses it to send the WeChat
     * authorization request.
     */
    public static IWXAPI api;

    private static String mAppid;
    /**
     * Written by BaseUiListener.onComplete from the "openid" field of the QQ login response.
     */
    public static String openidString;
    public static String TAG = "LoginActivity";

    /**
     * Sex chooser. Its positive button starts the upload, and the popup is closed only when
     * handler receives 110, the negative button is pressed, or the user touches outside it.
     */
    private SexPopupwindow mSexPopupwindow;

    /**
     * Registers JPush and asks it to set the alias "0". The callback stores the alias it was given
     * under "alias" only when responseCode is 0.
     */
    private void init() {
        JPushInterface.init(getApplicationContext());
        JPushInterface.setAlias(getApplicationContext(), "0",
                new TagAliasCallback() {

                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                        // Any non-zero response code leaves the stored alias unchanged.
                        switch (responseCode) {
                            case 0:
                                System.out.println("极光推送用户设置别名成功");
                                SharedPreferencesMgr.setString("alias", alias);
                                break;
                        }

                    }
                });
    }

    /**
     * Camera output file used below API 24. It is created in photo and, in onActivityResult,
     * either decoded or deleted when the capture is cancelled.
     */
    private File mTmpFile;
    /**
     * Fixed file Uri. pic asks the crop activity to write to it, and onActivityResult case 2 reads
     * the image back from it, so both places depend on this one value.
     */
    Uri imageUri;
    String filename;
    /**
     * Set by postEditPerson from the checked radio button. Handler case 110 reads it to update the
     * label after the server accepts it.
     */
    private String sex;
    /**
     * headBit is written by the loadingHead thread and read by handler case 100. bitmap is the
     * image to upload: onActivityResult writes it, postHeard encodes it, and case 200 shows it.
     */
    private Bitmap headBit, bitmap;
    /**
     * One progress dialog shared by both uploads. It is shown before the request and dismissed
     * when a non-empty reply arrives or when handler gets -101.
     */
    ProgressDialog pd;
    private static final int CAMERA_OK = 99;
    /**
     * Holds one "true"/"false" per permission result. toOpenCamera clears it before a new check so
     * results from an earlier request cannot block a later grant.
     */
    private List<String> mPowerList = new ArrayList<String>();

    /**
     * Sets up analytics, registers the activity with GjApplication, creates the WeChat API, fixes
     * the crop target Uri and builds the progress dialog before initView. The dialog must exist
     * before any upload can call pd.show().
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode(true);

        GjApplication.getInstance().addActivity(this);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        imageUri = Uri.parse("file:///sdcard/temp.jpg");
        // Created once and reused by every upload.
        if (pd == null) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage(getResources().getString(R.string.Is_the_registered));
        }
        // Called last because it calls setContentView and fills the views with showUi.
        initView();
    }

    @Override
    protected void onResume() {
        // Refreshes the profile from the server on every resume, including the return from the
        // edit screens. When the reply arrives, message 1000 makes showUi run again.
        postUser();
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    // 初始化控件
    private void initView() {
        // Must come before the findViewById calls, which return null until the layout is set.
        setContentView(R.layout.activity_personmage);
        personmage_back = (LinearLayout) findViewById(R.id.personmage_back);

        personmage_head = (ImageView) findViewById(R.id.personmage_head);
        personmage_nickname = (TextView) findViewById(R.id.personmage_nickname);
        personmage_name = (TextView) findViewById(R.id.personmage_name);
        personmage_username = (TextView) findViewById(R.id.personmage_username);
        personmage_iden = (TextView) findViewById(R.id.personmage_iden);
        personmage_sex = (TextView) findViewById(R.id.personmage_sex);

        personmage_qqbindingy = (TextView) findViewById(R.id.personmage_qqbindingy);
        personmage_qqbindingn = (TextView) findViewById(R.id.personmage_qqbindingn);
        personmage_weibindingy = (TextView) findViewById(R.id.personmage_weibindingy);
        personmage_weibindingn = (TextView) findViewById(R.id.personmage_weibindingn);
        personmage_phonebindingy = (TextView) findViewById(R.id.personmage_phonebindingy);
        personmage_phonebindingn = (TextView) findViewById(R.id.personmage_phonebindingn);
        personmage_edit_head = (RelativeLayout) findViewById(R.id.personmage_edit_head);
        personmage_edit_nicName = (RelativeLayout) findViewById(R.id.personmage_edit_nicName);
        personmage_edit_name = (RelativeLayout) findViewById(R.id.personmage_edit_name);
        personmage_edit_iden = (RelativeLayout) findViewById(R.id.personmage_edit_iden);
        personmage_edit_sex = (RelativeLayout) findViewById(R.id.personmage_edit_sex);

        mCover = (LinearLayout) findViewById(R.id.cover);

        // Paints cached values right away. postUser's reply later overwrites them through message
        // 1000.
        showUi();
        personmage_back.setOnClickListener(this);
        personmage_edit_head.setOnClickListener(this);
        personmage_edit_nicName.setOnClickListener(this);
        personmage_edit_name.setOnClickListener(this);
        personmage_edit_iden.setOnClickListener(this);
        personmage_edit_sex.setOnClickListener(this);
        // Only the "not bound" labels for phone and WeChat get a click listener here.
        personmage_phonebindingn.setOnClickListener(this);
        personmage_weibindingn.setOnClickListener(this);

        mSexPopupwindow = new SexPopupwindow(PersonMageActivity.this, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The positive button does not close the popup itself. Closing waits for handler
                // case 110, so a failed save leaves the choice on screen.
                switch (v.getId()) {
                    case R.id.positiveButton:
                        postEditPerson();
                        break;
                    case R.id.negativeButton:
                        mSexPopupwindow.dismiss();
                        mCover.setVisibility(View.GONE);
                        break;
                }
            }
        });
        mSexPopupwindow.setOutsideTouchable(true);
        // 点击弹窗外部时关闭弹窗并隐藏遮罩
        mSexPopupwindow.setTouchInterceptor(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            mSexPopupwindow.dismiss();
                            mCover.setVisibility(View.GONE);
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Runtime permissions apply only above API 22. The checks run in order: camera, then write
     * storage, then read storage. The first one that is missing triggers one request for all three
     * under CAMERA_OK. When all are granted, or on older versions, the picker popup opens
     * directly.
     */
    private void toOpenCamera() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Clears results from any earlier request before a new one can add to the list.
            mPowerList.clear();
            int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PermissionChecker.PERMISSION_GRANTED) {
                //没有权限,则请求权限
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_OK);
            } else {
                int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writeStoragePermission != PermissionChecker.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_OK);
                } else {
                    int readStoragePermissiom = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (readStoragePermissiom != PermissionChecker.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_OK);
                    } else {
                        new PopupWindows(PersonMageActivity.this, personmage_head);
                    }

                }
            }
        } else {
            new PopupWindows(PersonMageActivity.this, personmage_head);
        }


    }

    /**
     * Records each result in mPowerList and opens the picker only if none was denied. Example:
     * results [GRANTED, DENIED, GRANTED] produce true, false, true, so "false" is present and the
     * toast is shown. An empty result array, as when the request is interrupted, also shows the
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_OK) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PermissionChecker.PERMISSION_GRANTED) {
                        mPowerList.add("true");
                    } else {
                        mPowerList.add("false");
                    }
                }
                if (mPowerList.contains("false")) {
                    ToastUtils.show(this, "缺少相关权限暂时无法进行一下操作!", Toast.LENGTH_LONG);
                } else {
                    new PopupWindows(PersonMageActivity.this, personmage_head);
                }
            } else {
                ToastUtils.show(this, "缺少相关权限暂时无法进行一下操作!", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Chooses the data source by loginType: "1" is an account login, "2" WeChat and "3" QQ. Any
     * other value, including empty, leaves the profile texts as they are. The three binding rows
     * are updated in every case.
     */
    private void showUi() {
        switch (SharedPreferencesMgr.getString("loginType", "")) {
            case "1":
                // The avatar is downloaded only when a thumbnail URL is stored.
                if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals("")) {
                    loadingHead(SharedPreferencesMgr.getString("info_thumb_url", ""));
                }
                //姓名
                personmage_username.setText(SharedPreferencesMgr.getString("username", ""));
                personmage_name.setText(SharedPreferencesMgr.getString("name", ""));
                //性别
                personmage_sex.setText(SharedPreferencesMgr.getString("sex", ""));
                //昵称
                personmage_nickname.setText(SharedPreferencesMgr.getString("username", ""));
                //显示身份证号
                String iden = SharedPreferencesMgr.getString("paperwork", " ");
                if (iden.length() > 10) {
                    personmage_iden.setText(iden.subSequence(0, 6) + "******" + iden.substring(iden.length() - 4, iden.length()));
                } else {
                    personmage_iden.setText(SharedPreferencesMgr.getString("paperwork", ""));
                }
                break;
            case "2":
                if (!SharedPreferencesMgr.getString("wechat_head_url", "").equals("")) {
                    loadingHead(SharedPreferencesMgr.getString("wechat_head_url", ""));
                }
                personmage_username.setText(SharedPreferencesMgr.getString("username", ""));
                personmage_name.setText(SharedPreferencesMgr.getString("name", ""));
                //显示身份证号
                String weixiniden = SharedPreferencesMgr.getString("paperwork", " ");
                if (weixiniden.length() > 10) {
                    personmage_iden.setText(weixiniden.subSequence(0, 6) + "******" + weixiniden.substring(weixiniden.length() - 4, weixiniden.length()));
                } else {
                    personmage_iden.setText(SharedPreferencesMgr.getString("paperwork", ""));
                }
                // Only "2" maps to 女. Any other value, including empty, shows 男.
                if (SharedPreferencesMgr.getString("wechat_sex", "").equals("2")) {
                    personmage_sex.setText("女");
                } else {
                    personmage_sex.setText("男");
                }
                personmage_nickname.setText(SharedPreferencesMgr.getString("wechat_nickname", ""));
                break;
            case "3":
                personmage_username.setText(SharedPreferencesMgr.getString("username", ""));
                personmage_name.setText(SharedPreferencesMgr.getString("name", ""));
                // The QQ branch shows the ID without masking and reads sex and nickname from the
                // QQ-specific keys.
                personmage_iden.setText(SharedPreferencesMgr.getString("paperwork", ""));
                personmage_sex.setText(SharedPreferencesMgr.getString("QQ_sex", ""));
                personmage_nickname.setText(SharedPreferencesMgr.getString("QQ_nickname", ""));
                break;
        }
        // Each binding flag counts as bound only when it is exactly "1". A missing key shows the
        // not-bound label.
        if (SharedPreferencesMgr.getString("weixin_building", "").equals("1")) {
            personmage_weibindingy.setVisibility(View.VISIBLE);
            personmage_weibindingn.setVisibility(View.GONE);
        } else {
            personmage_weibindingy.setVisibility(View.GONE);
            personmage_weibindingn.setVisibility(View.VISIBLE);
        }
        if (SharedPreferencesMgr.getString("qq_building", "").equals("1")) {
            personmage_qqbindingy.setVisibility(View.VISIBLE);
            personmage_qqbindingn.setVisibility(View.GONE);
        } else {
            personmage_qqbindingy.setVisibility(View.GONE);
            personmage_qqbindingn.setVisibility(View.VISIBLE);
        }
        if (SharedPreferencesMgr.getString("username_building", "").equals("1")) {
            personmage_phonebindingy.setVisibility(View.VISIBLE);
            personmage_phonebindingn.setVisibility(View.GONE);
        } else {
            personmage_phonebindingy.setVisibility(View.GONE);
            personmage_phonebindingn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there. Worker
     * threads and HTTP callbacks send codes to it. Codes not listed below, such as 1001 or 700, do
     * nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    showUi();
                    break;
                case -101:
                    // -101 is sent by all three HTTP callbacks when decrypting fails, so it also
                    // ends any upload's progress dialog.
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    personmage_head.setImageBitmap(headBit);
                    break;
                case 200:
                    Toast.makeText(getApplicationContext(), "上传头像成功", Toast.LENGTH_SHORT).show();
                    personmage_head.setImageBitmap(bitmap);
                    // Result code 1 reaches the caller only once this activity finishes.
                    setResult(1);
                    break;
                case 201:
                    Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
                    break;
                case 110:
                    // Uses the sex field that postEditPerson set, and closes the popup and cover
                    // that were kept open while the request ran.
                    personmage_sex.setText(sex);
                    mSexPopupwindow.dismiss();
                    mCover.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "更改用户性别成功", Toast.LENGTH_SHORT).show();
                    break;
                case 210:
                    Toast.makeText(getApplicationContext(), "更改用户性别失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // 显示网络头像
    public void loadingHead(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                headBit = PostPic.returnBitMap(url);
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        }).start();


    }

    // 点击事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personmage_back:
                // The back row first closes an open sex popup, and only finishes the activity when
                // no popup is showing.
                if (mSexPopupwindow.isShowing()) {
                    mSexPopupwindow.dismiss();
                    mCover.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            // 更改头像
            case R.id.personmage_edit_head:
                // The default here is "1", unlike showUi's "", so a missing loginType is treated
                // as an account login and allows the change.
                if (SharedPreferencesMgr.getString("loginType", "1").equals("1")) {
                    toOpenCamera();

                } else {
                    Toast.makeText(getApplicationContext(), "第三方登录不能更改头像", Toast.LENGTH_SHORT).show();
                }
                break;
            // 更改身份证
            case R.id.personmage_edit_iden:
                // postUser sets idenChange to "1" from the server's "complete" value. Request code
                // 5 makes onActivityResult call showUi again on return.
                if (!SharedPreferencesMgr.getString("idenChange", "").equals("1")) {
                    startActivityForResult(new Intent(this, EditIdenActivity.class), 5);
                } else {
                    Toast.makeText(getApplicationContext(), "您的身份证号已填写，不可更改", Toast.LENGTH_SHORT).show();
                }
                break;
            // 更改姓名
            case R.id.personmage_edit_name:
                // Locked the same way through usernameChange. Also uses request code 5 to refresh
                // on return.
                if (!SharedPreferencesMgr.getString("usernameChange", "").equals("1")) {
                    startActivityForResult(new Intent(this, EditNameActivity.class), 5);
                } else {
                    Toast.makeText(getApplicationContext(), "您的姓名已填写，不可更改", Toast.LENGTH_SHORT).show();
                }
                break;
            // 选择性别
            case R.id.personmage_edit_sex:
                if (SharedPreferencesMgr.getString("loginType", "1").equals("1")) {
                    // Centered over the screen, with mCover shown behind it until one of the close
                    // paths hides it.
                    mSexPopupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    mCover.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "第三方登录不能更改性别", Toast.LENGTH_SHORT).show();
                }
                break;
            // 未绑定微信
            case R.id.personmage_weibindingn:
                // Sets the static WXEntryActivity.status to 1 before sending the SendAuth request
                // with scope snsapi_userinfo. The WeChat SDK delivers the authorization reply
                // outside this activity.
                if (!SharedPreferencesMgr.getString("weixin_building", "").equals("1")) {
                    WXEntryActivity.status = 1;
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo";
                    api.sendReq(req);
                }
                break;

            // 绑定qq
            case R.id.personmage_qqbindingn:
                SharedPreferencesMgr.getString("qq_building", "").equals("1");
                break;
            // 绑定电话号码
            case R.id.personmage_phonebindingn:
                SharedPreferencesMgr.getString("username_building", "").equals("1");
                break;
        }

    }

    /**
     * Page name passed to both MobclickAgent.onPageStart and onPageEnd. Both calls must use the
     * same string to form one page session.
     */
    private final String mPageName = "PersonMageActivity";

    /*
	 * 获取个人详情
	 */
    private void postUser() {
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://app.example/tenant.php/home/Tenant/info";
            String param = "user_id=" + SharedPreferencesMgr.getString("id", "")
                    + "&token=" + SharedPreferencesMgr.getString("token", "");

            try {
                HttpUtils.doPostAsyn(url, param, handler, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        String resultJson = null;
                        JSONObject object;
                        try {
                            resultJson = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-101);
                            return;
                        }
                        Message msg = new Message();
                        // The empty check tests the raw reply, after decrypting has already
                        // succeeded.
                        if (!result.equals("")) {
                            try {
                                object = new JSONObject(resultJson);
                                String status = object.optString("status");
                                String resulf = object.optString("resulf");
                                if (status.equals("success")) {
                                    msg.what = 1000;
                                    // Here "resulf" is a JSON string, so it is parsed a second
                                    // time as an object.
                                    JSONObject jsonObject = new JSONObject(resulf);
                                    SharedPreferencesMgr.setString("sex", jsonObject.optString("sex"));

                                    SharedPreferencesMgr.setString("username",
                                            jsonObject.optString("username"));

                                    SharedPreferencesMgr.setString("createtime",
                                            jsonObject.optString("createtime"));

                                    SharedPreferencesMgr.setString("lasttime",
                                            jsonObject.optString("lasttime"));
                                    SharedPreferencesMgr.setString("wechat_openid",
                                            jsonObject.optString("wechat_openid"));
                                    SharedPreferencesMgr.setString("wechat_nickname",
                                            jsonObject.optString("wechat_nickname"));

                                    SharedPreferencesMgr.setString("wechat_sex",
                                            jsonObject.optString("wechat_sex"));
                                    SharedPreferencesMgr.setString("wechat_city",
                                            jsonObject.optString("wechat_city"));
                                    SharedPreferencesMgr.setString("wechat_cn",
                                            jsonObject.optString("wechat_cn"));
                                    SharedPreferencesMgr.setString("wechat_province",
                                            jsonObject.optString("wechat_province"));

                                    SharedPreferencesMgr.setString("wechat_head_url",
                                            jsonObject.optString("wechat_head_url"));
                                    SharedPreferencesMgr.setString("wechat_unionid",
                                            jsonObject.optString("wechat_unionid"));
                                    SharedPreferencesMgr.setString("QQ_openid",
                                            jsonObject.optString("QQ_openid"));
                                    SharedPreferencesMgr.setString("QQ_nickname",
                                            jsonObject.optString("QQ_nickname"));
                                    SharedPreferencesMgr.setString("QQ_sex",
                                            jsonObject.optString("QQ_sex"));
                                    SharedPreferencesMgr.setString("QQ_head_url",
                                            jsonObject.optString("QQ_head_url"));
                                    SharedPreferencesMgr.setString("name",
                                            jsonObject.optString("name"));
                                    SharedPreferencesMgr.setString("E-mail",
                                            jsonObject.optString("E-mail"));
                                    SharedPreferencesMgr.setString("paperwork",
                                            jsonObject.optString("paperwork"));

                                    SharedPreferencesMgr.setString("paperwork_page_1",
                                            jsonObject.optString("paperwork_page_1"));
                                    SharedPreferencesMgr.setString("paperwork_page_2",
                                            jsonObject.optString("paperwork_page_2"));
                                    SharedPreferencesMgr.setString("address",
                                            jsonObject.optString("address"));
                                    SharedPreferencesMgr.setString("remark",
                                            jsonObject.optString("remark"));
                                    SharedPreferencesMgr.setString("info_head_url",
                                            jsonObject.optString("info_head_url"));
                                    SharedPreferencesMgr.setString("info_thumb_url",
                                            jsonObject.optString("info_thumb_url"));
                                    SharedPreferencesMgr.setString("weixin_building",
                                            jsonObject.optString("weixin_building"));
                                    SharedPreferencesMgr.setString("qq_building",
                                            jsonObject.optString("qq_building"));
                                    SharedPreferencesMgr.setString("username_building",
                                            jsonObject.optString("username_building"));
                                    SharedPreferencesMgr.setString("complete",
                                            jsonObject.optString("complete"));//姓名和身份证状态
                                    // Maps "complete" to the two edit locks: "0" means neither is
                                    // filled, "1" means the name is, "2" means the ID is, and
                                    // anything else, including empty, locks both. Example: "2"
                                    // stores usernameChange "0" and idenChange "1", so the name
                                    // row opens EditNameActivity while the ID row shows the
                                    // "already filled" toast.
                                    if (jsonObject.optString("complete").equals("0")) {
                                        //姓名和身份证都未完善
                                        SharedPreferencesMgr.setString("usernameChange", "0");
                                        SharedPreferencesMgr.setString("idenChange", "0");
                                    } else if (jsonObject.optString("complete").equals("1")) {
                                        //姓名已完善
                                        SharedPreferencesMgr.setString("usernameChange", "1");
                                        SharedPreferencesMgr.setString("idenChange", "0");
                                    } else if (jsonObject.optString("complete").equals("2")) {
                                        //身份证已完善
                                        SharedPreferencesMgr.setString("usernameChange", "0");
                                        SharedPreferencesMgr.setString("idenChange", "1");
                                    } else {
                                        //姓名和身份证都已完善
                                        SharedPreferencesMgr.setString("usernameChange", "1");
                                        SharedPreferencesMgr.setString("idenChange", "1");
                                    }
                                } else {
                                    msg.what = 1001;
                                }
                                // Sent only when the JSON parses. On a JSONException no message
                                // goes out and the screen keeps its cached values.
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
    }

    //绑定QQ
    public void BundingQQ() {
        mAppid = "YOUR_QQ_APP_ID";// QQ互联分配的APP_ID
        mTencent = Tencent.createInstance(mAppid, getApplicationContext()); // 第一个参数就是上面所说的申请的APPID，第二个参数则是一个Context

        IUiListener listener = new BaseUiListener();
        // All指全部的权限，如果你的程序只需要部分权限，则可以换成上面另外的列表中的参数

        mTencent.login(this, "all", listener);// 第一个参数是所需权限，第二个参数则是回调函数监听
    }

    // 登录QQ回调
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
            try {
                Log.e(TAG, "------获取到的数据-------");
                // The response is cast to JSONObject. If "openid" is missing, the JSONException is
                // logged and the user-info request still runs.
                openidString = ((JSONObject) response).getString("openid");
                Log.e(TAG, "-------用户id------" + openidString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //获取用户信息
            QQToken token = mTencent.getQQToken(); // mTencent是QQ登录时初始化的实例
            UserInfo info = new UserInfo(getApplicationContext(), token);
            info.getUserInfo(new IUiListener() {

                @Override
                public void onCancel() {
                    Log.e(TAG, "--------------1111" + "12");

                }

                @Override
                public void onComplete(Object response) {

                    Log.e(TAG, "---------------获取qq用户信息");
                    Message msg = new Message();

                    msg.obj = response;
                    msg.what = 700;
                    handler.sendMessage(msg);
                    Log.e(TAG, "-----获取qq用户信息---" + response.toString());
                }

                @Override
                public void onError(UiError uiError) {
                    Log.e(TAG, "获取用户信息出现错误-111113:" + uiError);
                }
            });

        }

        @Override
        public void onError(UiError e) {

        }
    }

    //拍照

    public void photo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PhotoUtilsAbove23.openCamera(this);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Checks for an app that can handle the capture intent before starting it, so a device
            // without one gets a toast instead of an ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                mTmpFile = OtherUtils.createFile(this.getApplicationContext());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Toast.makeText(
                        this.getApplicationContext(),
                        R.string.msg_no_camera,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 从相册选择并裁剪照片
     */
    private void pic() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置裁切的图片的宽高

        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);

        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, 2);

    }

    //图片压缩
    private Bitmap comp(Bitmap image) {  //主要处理大图片


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division gives whole kilobytes. Anything above 1024 KB is re-encoded at quality
        // 50 before sampling.
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight, so the full image is not loaded into memory.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;//以上是通过流把要加载的图片的边界加载进来，而不加载图片。仅仅是边界,这样占用的内存极少


        float hh = 1920f;//目标最大高度
        float ww = 1080f;//目标最大宽度
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置压缩比例
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, which a JPEG
        // has no use for.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // A new stream is needed because the bounds decode consumed the first one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        return compressImage(bitmap);
    }

    /**
     * Re-encodes the same source bitmap at quality 100, 90, 80 and so on until the output is 800
     * KB or less. The last encoding is then decoded, so the returned bitmap carries that
     * encoding's losses. Example: 1200 KB at 100 and 850 KB at 90 means it stops at the first
     * quality that fits, perhaps 80.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//先以原质量压缩

        int options = 100;
        // 逐步降低质量直到不超过800KB
        while (baos.toByteArray().length / 1024 > 800) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);

    }


    //去调用系统的裁剪图片
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 4);
    }


    /**
     * Same value as the literal 2 that pic and onActivityResult use.
     */
    private static final int TAKE_PIC = 2;
    /**
     * Request code for the pre-API-24 camera intent in photo, matched in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 3;

    /**
     * Code 5, returning from the name or ID editor, redraws from stored values. onResume runs
     * afterwards and calls postUser, which refreshes again from the server.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回调
        switch (requestCode){
            case 5:
                showUi();
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    data.getData();
                    this.getContentResolver();
                    try {
                        // Reads the cropped image from the fixed imageUri that pic gave the crop
                        // activity, not from the returned Intent. Compresses it with comp before
                        // uploading.
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                        bitmap = comp(bitmap);
                        postHeard();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // API 24 and above read the file that PhotoUtilsAbove23 created. Older
                        // versions read mTmpFile, and skip the upload when it is null.
                        bitmap = PhotoUtilsAbove23.getNativeImage(PhotoUtilsAbove23.getPhotoFile().getAbsolutePath());
                        postHeard();
                    } else {
                        if (mTmpFile != null) {
                            bitmap = PhotoUtilsAbove23.getNativeImage(mTmpFile.getAbsolutePath());
                            postHeard();
                        }
                    }
                } else {
                    // A cancelled or failed capture deletes the temp file so no empty file is left
                    // behind.
                    if (mTmpFile != null && mTmpFile.exists()) {
                        mTmpFile.delete();
                    }
                }
                break;
            default:
                break;
        }

    }



    // 设置手机透明处
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Encodes at JPEG quality 100 and then Base64.DEFAULT, which breaks the text into lines, so
     * the server receives a multi-line string.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String encodedImage = null;
        byte[] bytes = null;
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        bytes = bos.toByteArray();
        encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Builds a JPEG data URI from bitmap and posts it as JSON with user_id and token. On a
     * non-empty decrypted reply with status "success", it stores the new thumbnail and head URLs
     * and sends 200. Any other status sends 201.
     */
    private void postHeard() {
        String base64="data:image/jpeg;base64,"+Bitmap2StrByBase64(bitmap);
        JSONObject jsonObject = new JSONObject();
        if (base64.equals("")) {
            Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
        } else if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://app.example/tenant.php/home/Tenant/update_images";
            try {
                jsonObject.put("user_id", SharedPreferencesMgr.getString("id", ""));
                jsonObject.put("token", SharedPreferencesMgr.getString("token", ""));
                jsonObject.put("base64_images", base64);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                pd.show();
                HttpUtils.doPostAsyn(url, jsonObject.toString(), handler, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        JSONObject object = null;
                        Message msg = new Message();
                        String resultJson = null;
                        try {
                            resultJson = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-101);
                            return;
                        }
                        if (!result.equals("")) {
                            pd.dismiss();
                            msg.what = 200;
                            try {
                                object = new JSONObject(resultJson);
                                String status = object.optString("status");
                                if (status.equals("success")) {
                                    // In this reply "resulf" is read as a JSON object directly,
                                    // unlike postUser, which parses it from a string.
                                    object = object.optJSONObject("resulf");
                                    SharedPreferencesMgr.setString("info_thumb_url", object.optString("info_thumb_url"));
                                    SharedPreferencesMgr.setString("info_head_url", object.optString("info_head_url"));

                                } else {
                                    msg.what = 201;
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
    }

    // 上传修改后的用戶性别
    private void postEditPerson() {
        // The girl button takes priority if both are somehow checked. If neither is checked, sex
        // keeps its previous value and may still be empty.
        if (mSexPopupwindow.getGilr().isChecked()) {
            sex = "女";
        } else if (mSexPopupwindow.getBoy().isChecked()) {
            sex = "男";
        }
        if (TextUtils.isEmpty(sex)) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
        } else if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://app.example/tenant.php/home/Tenant/ver_112_update_info";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", SharedPreferencesMgr.getString("id", ""));
                jsonObject.put("sex", sex);
                jsonObject.put("token", SharedPreferencesMgr.getString("token", ""));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                pd.show();
                HttpUtils.doPostAsyn(url, jsonObject.toString(), handler, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        JSONObject object = null;
                        Message msg = new Message();
                        String resultJson = null;
                        try {
                            resultJson = new AESCrypt().decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-101);
                            return;
                        }
                        if (!result.equals("")) {
                            pd.dismiss();
                            try {
                                object = new JSONObject(resultJson);
                                if (object.optString("status").equals("success")) {
                                    msg.what = 110;
                                    // The local copy changes only after the server confirms, so a
                                    // failed save leaves the stored sex as it was.
                                    SharedPreferencesMgr.setString("sex", sex);

                                } else {
                                    msg.what = 210;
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
    }

    /**
     * Same order as the back row: an open sex popup is closed first. Returning true consumes the
     * key so the default back action does not also finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSexPopupwindow.isShowing()) {
                mSexPopupwindow.dismiss();
                mCover.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //更改头像 popupWindow
    public class PopupWindows extends PopupWindow {


        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);

            ll_popup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindows.this.dismiss();
                }
            });


            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // A background is set before showing so that outside touches and the back key can
            // dismiss the window on older platform versions. It is replaced with a transparent
            // ColorDrawable after showing.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);

            setAnimationStyle(R.style.AnimBottom);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // Applies the properties just set to the window that is already showing.
            update();
            setBackgroundDrawable(new ColorDrawable(0));

            backgroundAlpha(PersonMageActivity.this, 0.3f);

            // Registered so that every way of dismissing, including outside touches, restores the
            // window alpha.
            setOnDismissListener(new poponDismissListener());
            RelativeLayout item_popupwindows_camera = (RelativeLayout) view
                    .findViewById(R.id.item_popupwindows_camera);

            RelativeLayout item_popupwindows_Photo = (RelativeLayout) view
                    .findViewById(R.id.item_popupwindows_Photo);

            Button item_popupwindows_cancel = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);

            item_popupwindows_camera.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The intent is started before dismissing, and the dismissal restores the
                    // window alpha before the camera screen covers it.
                    photo();
                    PopupWindows.this.dismiss();
                }
            });

            item_popupwindows_Photo.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    pic();

                    PopupWindows.this.dismiss();
                }
            });

            item_popupwindows_cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    PopupWindows.this.dismiss();
                }
            });

        }

    }

    /**
     * Restores full window opacity after PopupWindows closes, undoing backgroundAlpha(0.3f).
     */
    class poponDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            // 恢复背景透明度
            backgroundAlpha(PersonMageActivity.this, 1f);
        }

    }

    /**
     * Ends the page and duration tracking that onResume started, using the same mPageName.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);   //统计页面
        MobclickAgent.onPause(this);          //统计时长
    }

}
