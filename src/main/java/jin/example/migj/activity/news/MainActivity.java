/*
 * Hosts the main screen, where four bottom tabs swap one of four fragments in a shared container.
 * Startup also fires asynchronous POSTs for user info, the room list, a version check and page
 * URLs. Each HTTP callback takes the body as plain JSON, or AES-decrypts it when it is not JSON.
 * It then either writes fields into SharedPreferencesMgr or posts a code to the shared handler,
 * which runs on the main thread to tag the push SDK or show the update dialog. Two broadcast
 * receivers registered in onCreate and released in onDestroy turn on the red-dot badges, and
 * preference flags read in onResume keep those badges across restarts.
 */
package jin.example.migj.activity.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import jin.example.migj.ExampleUtil;
import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.activity.BindingRoomActivity;
import jin.example.migj.activity.news.fragment.BackHandledFragment;
import jin.example.migj.activity.news.fragment.DynamicFrament;
import jin.example.migj.activity.news.fragment.HousFragment;
import jin.example.migj.activity.news.fragment.LockNewFragment;
import jin.example.migj.activity.news.fragment.ManagerFragment;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.util.AdUtil;
import jin.example.migj.util.NotificationsUtils;
import jin.example.migj.view.PayDialog;
import jin.example.migj.whilte.MyDialog;
import jin.example.migj.whilte.UpDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is the back-press hook that fragments register with
 * through setSelectedFragment. It is also the click listener passed to UpDialog, so both
 * update-dialog buttons arrive in DialogonClick.
 */
public class MainActivity extends FragmentActivity implements MyDialog.LeaveMyDialogListener, BackHandledInterface, UpDialog.UpDialogListener {

    private MyDialog dialog;

    private DynamicBroadcast mDynamicBroadcast;

    private ManagerFragment mManagerFragment;
    private DynamicFrament mDynamicFrament;
    private HousFragment mHousFragment;
    /**
     * Sits at tab index 0 and is the only fragment added to the container when the screen is
     * built.
     */
    private LockNewFragment mUnLockFragment;
    /**
     * Badge over the dynamic tab, shown by DynamicBroadcast or the persisted "isActivityShow" flag
     * and hidden when that tab is clicked.
     */
    private TextView dynamic_notice_status;
    /**
     * Badge over the house tab, driven the same way through "send.house.message" and the
     * "isHouseShow" flag.
     */
    private TextView house_notice_status;
    /**
     * Set by setSelectedFragment and given the first chance to consume a back press in
     * onBackPressed.
     */
    private BackHandledFragment mBackHandedFragment;



    /**
     * Passed to BindingRoomActivity as the "bindingCode" extra when the handler gets code 222.
     */
    private String roomconde;
    UpDialog upDialog;

    /**
     * True only between onResume and onPause; it is static so other classes can read it without
     * holding this activity.
     */
    public static boolean isForeground = false;
    public static boolean isOther = true;
    /**
     * Local version number, parsed as an integer and compared with the server's "version" in
     * check_update; a server value of "26" against this "25" triggers an update prompt.
     */
    private String ver_code = "25";
    /**
     * Text from the server's "update_main", written into the update dialog when it is shown.
     */
    private String upText;
    /**
     * Link from the server's "url", opened by link() when the update button is pressed.
     */
    private String update_url;

    // 标识
    Set<String> tage = new HashSet<>();
    public static boolean isRoom = false;

    //处理网络回调和版本更新提示
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Codes are posted by the HTTP callbacks below: 300 once postRoom has filled tage, 900
            // for an optional update and 901 for a forced one. The handler was created on the main
            // thread, so these cases run there even though the callbacks do not.
            switch (msg.what) {
                case 101:
                    break;
                case 211:
                    Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT).show();
                    break;
                case 222:
                    dialog.dismiss();
                    // The room code travels to the binding screen under the "bindingCode" key.
                    Intent intent1 = new Intent(MainActivity.this, BindingRoomActivity.class);
                    intent1.putExtra("bindingCode", roomconde);
                    startActivity(intent1);
                    break;
                case 300:
                    // Runs only after postRoom's callback has finished adding building ids, so the
                    // tag set it sends is complete.
                    setBuildingTags();
                    break;
                case 900:
                    // Skips showing when the activity is finishing, since a dialog cannot attach
                    // to a window that is going away; the null test covers a reply that arrives
                    // before initView builds the dialog.
                    if (upDialog != null && !isFinishing()) {
                        upDialog.show();
                        // The message is written after show() through UpDialog's static text view.
                        UpDialog.text.setText(upText);
                    }
                    break;
                case 901:
                    if (upDialog != null && !isFinishing()) {
                        // For a forced update, outside taps, the back key and the dialog's back
                        // view are all disabled. DialogonClick also keeps the dialog open after
                        // the update button, so the prompt cannot be left.
                        upDialog.setCanceledOnTouchOutside(false);
                        upDialog.setCancelable(false);
                        upDialog.show();
                        upDialog.back.setVisibility(View.GONE);
                        UpDialog.text.setText(upText);
                    }
                    break;
            }
        }
    };

    /**
     * Order must match mTabs, so that a single index picks both the button and its fragment.
     */
    private Fragment[] fragments;
    /**
     * Target tab chosen by the last onTabClicked call; an unknown view id leaves the previous
     * value in place.
     */
    private int index;
    private int currentTabIndex;        // 当前fragment的index
    private Button[] mTabs;
    private MessageReceiver mMessageReceiver;
    /**
     * The only action MessageReceiver reacts to.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    //初始化方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mains);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Must run before init, postUser and postRoom, because all of them read the stored "id"
        // and "token" through this manager.
        SharedPreferencesMgr.init(this, "preference");
        GjApplication.getInstance().addActivity(this);

        // init sets the push alias from the stored id. initView builds the tabs and starts the
        // version check, and the two POSTs then fetch the user and room data.
        init();
        initView();
        postUser();
        postRoom();
        registerMessageReceiver();
        // Created before registerBoradcastReceiver, which registers this field; onDestroy
        // unregisters it only when it is non-null.
        mDynamicBroadcast = new DynamicBroadcast();
        registerBoradcastReceiver();
        isOpenPower();
        getUrl();
        AdUtil.getBtPermission(this);
    }

    /**
     * Prompts only while the "isOpen" flag (default true) holds and the device runs API 19 or
     * later. "去设置" opens the general settings screen, while "不再提示" stores false so the prompt
     * never appears again.
     */
    public void isOpenPower() {
        if (SharedPreferencesMgr.getBoolean("isOpen", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!NotificationsUtils.isNotificationEnabled(this)) {
                PayDialog.Builder builder = new PayDialog.Builder(this);
                builder.setMessage("在通知中心手动开启允许示例应用通知才能接收到新活动、新账单、烟感报警等推送消息，是否前往开启？");
                builder.setTitle("提示");
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("不再提示",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferencesMgr.setBoolean("isOpen", false);
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    }

    //初始化底部tab和各个fragment
    public void initView() {
        // The button order here must line up with the fragments array below.
        mTabs = new Button[4];
        mTabs[0] = (Button) findViewById(R.id.main_unlock_btn);
        mTabs[1] = (Button) findViewById(R.id.main_dynamic_btn);
        mTabs[2] = (Button) findViewById(R.id.main_home_page_btn);
        mTabs[3] = (Button) findViewById(R.id.main_manager_btn);

        dynamic_notice_status = (TextView) findViewById(R.id.dynamic_notice_status);
        house_notice_status = (TextView) findViewById(R.id.house_notice_status);

        mHousFragment = new HousFragment();
        mUnLockFragment = new LockNewFragment();
        mManagerFragment = new ManagerFragment();
        mDynamicFrament = new DynamicFrament();

        fragments = new Fragment[]{mUnLockFragment, mDynamicFrament, mHousFragment, mManagerFragment};
        // 把第一个tab设为选中状态
        mTabs[0].setSelected(true);

        // Only the first tab's fragment is attached now; the others are added on their first visit
        // in onTabClicked.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mUnLockFragment)
                .show(mUnLockFragment).commit();
        //当前选中tab的下标
        currentTabIndex = 0;

        // The version request goes out before upDialog exists on the next line, which is why
        // handler cases 900 and 901 test the dialog for null.
        check_update();
        upDialog = new UpDialog(this, R.style.Dialog, this);

    }

    @Override
    protected void onResume() {
        // Set before the super call, so the flag reads true as soon as the activity begins to
        // resume.
        isForeground = true;
        super.onResume();
        MobclickAgent.onResume(this);

        // Badges come back from the persisted flags, so an unread mark survives a restart until
        // its tab is clicked.
        if (SharedPreferencesMgr.getBoolean("isActivityShow", false)) {
            dynamic_notice_status.setVisibility(View.VISIBLE);
        }
        if (SharedPreferencesMgr.getBoolean("isHouseShow", false)) {
            house_notice_status.setVisibility(View.VISIBLE);
        }

        // Refreshes the stored token on every resume. postUser and postRoom in onCreate run before
        // the first onResume, so they send whatever token was stored earlier.
        getToken();

    }

    /**
     * 底部按纽点击
     *
     * @param view
     */
    public void onTabClicked(View view) {
        // Maps the clicked button to its tab index. For example, the home page button gives index
        // 2, which is HousFragment.
        switch (view.getId()) {
            case R.id.main_unlock_btn :
                index = 0;
                break;
            case R.id.main_dynamic_btn:
                index = 1;
                // Visiting the tab clears both the badge and its persisted flag, so onResume will
                // not show it again.
                dynamic_notice_status.setVisibility(View.GONE);
                SharedPreferencesMgr.setBoolean("isActivityShow", false);
                break;
            case R.id.main_home_page_btn:
                index = 2;
                house_notice_status.setVisibility(View.GONE);
                SharedPreferencesMgr.setBoolean("isHouseShow", false);
                break;
            case R.id.main_manager_btn:
                index = 3;
                break;

        }
        // Clicking the tab already shown skips the transaction. Going from tab 0 to tab 2 hides
        // the lock fragment, adds HousFragment on the first visit and then shows it.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            // Hidden fragments stay attached and keep their state; this check stops a second add
            // of the same fragment.
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        // Selection flags are updated even when the same tab is clicked again, leaving exactly one
        // button selected.
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }



    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only orders delivery among receivers of ordered broadcasts; normal
        // broadcasts reach all receivers regardless.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    private void setBuildingTags() {

        // Initialises the push SDK again before tagging; init() does the same before setting the
        // alias.
        JPushInterface.init(getApplicationContext());
        // An empty set sends no request. When the response code is 0, the set's string form is
        // stored under "tage".
        if (tage.size() > 0) {
            JPushInterface.setTags(getApplicationContext(), tage, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    if (0 == responseCode) {
                        System.out.println("极光推送用户设置标签成功");
                        SharedPreferencesMgr.setString("tage", tage.toString());
                    }
                }
            });
        }
    }


    /**
     * Binds the push alias to the stored user id only when that id is non-empty, and stores the
     * alias when the SDK reports code 0.
     */
    private void init() {
        JPushInterface.init(getApplicationContext());
        if (!SharedPreferencesMgr.getString("id", "").equals("")) {
            System.out.println("用户id不为空" + SharedPreferencesMgr.getString("id", ""));
            JPushInterface.setAlias(getApplicationContext(), SharedPreferencesMgr.getString("id", ""),
                    new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias,
                                              Set<String> tags) {
                            if (0 == responseCode) {
                                System.out.println("极光推送用户设置别名成功");
                                SharedPreferencesMgr.setString("alias", alias);

                            }
                        }
                    });
        }
    }

    @Override
    public void DialogonClick(View v) {
        switch (v.getId()) {
            case R.id.up_dialog_sure:
                link();
                // force holds the server's value from check_update, which is set before the
                // handler can show the dialog. With "yes" the dialog stays up after the link
                // opens.
                if (!force.equals("yes")) {
                    upDialog.dismiss();
                }
                break;
            case R.id.up_dialog_close:
                upDialog.dismiss();
                break;
        }
    }

    private String force;

    /**
     * Fires an ACTION_VIEW intent for update_url; which app opens it depends on the link's scheme,
     * typically a browser for web links.
     */
    private void link() {
        String url = update_url;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    private String tip;

    private void postRoom() {

        // Without a network only a toast is shown and no request is sent; the body is form-encoded
        // with the stored user id and token.
        if (!Network.checkNetWork(getApplicationContext())) {

            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            String content = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&token=" + SharedPreferencesMgr.getString("token", "");
            try {
                HttpUtils.doPostAsyn(
                        "https://app.homestay.example/tenant.php/home/Tenant/suite_list",
                        content,
                        handler,

                        new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(final String result) {
                                String json = null;
                                // A reply that is already valid JSON is used as is; any other
                                // reply is AES-decrypted, and a decrypt failure drops the reply
                                // with no message sent.
                                if (Constants.isJSONValid(result)) {
                                    json = result;

                                } else {
                                    try {

                                        AESCrypt aesCrypt = new AESCrypt();
                                        json = aesCrypt.decrypt(result);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;


                                    }
                                }
                                Message msg = new Message();
                                // The empty-reply test is made on the raw reply, not the decrypted
                                // text.
                                if (!result.equals("")) {
                                    try {
                                        JSONObject object = new JSONObject(json);
                                        String status = object.optString("status");


                                        if (status.equals("success")) {
                                            JSONArray array = object.optJSONArray("resulf");
                                            if (array != null) {
                                                // The code is set before the loop. Suites in
                                                // buildings "7", "9" and "7" leave tage as
                                                // {"7","9"}, because the set drops duplicates.
                                                msg.what = 300;
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject jsonObject = array.optJSONObject(i);

                                                    JSONObject building = jsonObject.optJSONObject("build");

                                                    tage.add(building.optString("building_id"));

                                                }

                                            } else {
                                                msg.what = 301;
                                            }


                                        } else {
                                            msg.what = 101;
                                        }
                                        // Hands control to the main thread, where case 300 reads
                                        // the tag set just filled here.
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
     * 返回键监听
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The registered fragment may consume the press by returning true. Otherwise a back-stack
        // entry is popped if one exists, and with an empty stack the default behaviour runs.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }


    private void check_update() {

        if (!Network.checkNetWork(this)) {

            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            // The version request sends a fixed form body and skips the call when there is no
            // network.
            String content = "firmware=4";
            try {
                HttpUtils.doPostAsyn(
                        "https://admin.homestay.example/api/AppEncryption/version_control",
                        content,
                        handler,

                        new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(final String result) {
                                String json = null;
                                if (Constants.isJSONValid(result)) {
                                    json = result;

                                } else {
                                    try {

                                        AESCrypt aesCrypt = new AESCrypt();
                                        json = aesCrypt.decrypt(result);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;


                                    }
                                }
                                System.out.println("版本更新返回收据-->" + json);

                                if (!result.equals("")) {
                                    try {
                                        JSONObject object = new JSONObject(json);
                                        JSONObject object1 = object.optJSONObject("content");
                                        // Reads version, url, update_main and force from the
                                        // "content" object, keeping url, text and force in fields
                                        // for the dialog and DialogonClick.
                                        String ser_ver = object1.optString("version");
                                        update_url = object1.optString("url");
                                        upText = object1.optString("update_main");
                                        force = object1.optString("force");
                                        System.out.println("ser_ver:" + ser_ver + "       ver_code:" + ver_code);
                                        // Compares as integers. With server "26" against local
                                        // "25", force "yes" posts 901 and "no" posts 900; any
                                        // other force value, or an equal or lower version, shows
                                        // nothing.
                                        if (Integer.valueOf(ver_code) < Integer.valueOf(ser_ver)) {

                                            if (force.equals("yes")) {

                                                handler.sendEmptyMessage(901);
                                            }
                                            if (force.equals("no")) {

                                                handler.sendEmptyMessage(900);

                                            }

                                        }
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

    //根据id 请求用户信息
    private void postUser() {

        // Fetches the profile for the stored id and token and, on status "success", copies each
        // field of "resulf" into preferences under the same key.
        if (!Network.checkNetWork(getApplicationContext())) {

            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {
            String content = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&token=" + SharedPreferencesMgr.getString("token", "");
            try {
                HttpUtils.doPostAsyn(
                        "https://app.homestay.example/tenant.php/home/Tenant/info",
                        content,
                        handler,

                        new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(final String result) {
                                String json = null;
                                if (Constants.isJSONValid(result)) {
                                    json = result;

                                } else {
                                    try {

                                        AESCrypt aesCrypt = new AESCrypt();
                                        json = aesCrypt.decrypt(result);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;


                                    }
                                }
                                Message msg = new Message();
                                if (!result.equals("")) {
                                    try {
                                        JSONObject object = new JSONObject(json);
                                        String status = object.optString("status");
                                        // "resulf" is read as a string here and parsed into its
                                        // own object only when the status is "success".
                                        String userInfo = object.optString("resulf");

                                        if (status.equals("success")) {
                                            msg.what = 1000;
                                            JSONObject object1 = new JSONObject(userInfo);
                                            SharedPreferencesMgr.setString("sex", object1.optString("sex"));
                                            SharedPreferencesMgr.setString("username", object1.optString("username"));
                                            SharedPreferencesMgr.setString("createtime", object1.optString("createtime"));
                                            SharedPreferencesMgr.setString("lasttime", object1.optString("lasttime"));
                                            SharedPreferencesMgr.setString("wechat_openid", object1.optString("wechat_openid"));
                                            SharedPreferencesMgr.setString("wechat_nickname", object1.optString("wechat_nickname"));
                                            SharedPreferencesMgr.setString("wechat_sex", object1.optString("wechat_sex"));
                                            SharedPreferencesMgr.setString("wechat_city", object1.optString("wechat_city"));
                                            SharedPreferencesMgr.setString("wechat_cn", object1.optString("wechat_cn"));
                                            SharedPreferencesMgr.setString("wechat_province", object1.optString("wechat_province"));
                                            SharedPreferencesMgr.setString("wechat_head_url", object1.optString("wechat_head_url"));
                                            SharedPreferencesMgr.setString("wechat_unionid", object1.optString("wechat_unionid"));
                                            SharedPreferencesMgr.setString("QQ_openid", object1.optString("QQ_openid"));
                                            SharedPreferencesMgr.setString("QQ_nickname", object1.optString("QQ_nickname"));
                                            SharedPreferencesMgr.setString("QQ_sex", object1.optString("QQ_sex"));
                                            SharedPreferencesMgr.setString("QQ_head_url", object1.optString("QQ_head_url"));
                                            SharedPreferencesMgr.setString("name", object1.optString("name"));
                                            SharedPreferencesMgr.setString("E-mail", object1.optString("E-mail"));
                                            SharedPreferencesMgr.setString("paperwork", object1.optString("paperwork"));
                                            SharedPreferencesMgr.setString("paperwork_page_1", object1.optString("paperwork_page_1"));
                                            SharedPreferencesMgr.setString("paperwork_page_2", object1.optString("paperwork_page_2"));
                                            SharedPreferencesMgr.setString("address", object1.optString("address"));
                                            SharedPreferencesMgr.setString("remark", object1.optString("remark"));


                                            SharedPreferencesMgr.setString("info_head_url", object1.optString("info_head_url"));
                                            SharedPreferencesMgr.setString("info_thumb_url", object1.optString("info_thumb_url"));

                                            SharedPreferencesMgr.setString("weixin_building", object1.optString("weixin_building"));
                                            SharedPreferencesMgr.setString("qq_building", object1.optString("qq_building"));
                                            SharedPreferencesMgr.setString("username_building", object1.optString("username_building"));

                                            SharedPreferencesMgr.setString("complete", object1.optString("complete"));
                                            // Maps "complete" to two flags: "0" sets both to "0",
                                            // "1" sets usernameChange, "2" sets idenChange, and
                                            // any other value, including empty, sets both to "1".
                                            if (object1.optString("complete").equals("0")) {
                                                SharedPreferencesMgr.setString("usernameChange", "0");
                                                SharedPreferencesMgr.setString("idenChange", "0");
                                            } else if (object1.optString("complete").equals("1")) {
                                                SharedPreferencesMgr.setString("usernameChange", "1");
                                                SharedPreferencesMgr.setString("idenChange", "0");
                                            } else if (object1.optString("complete").equals("2")) {
                                                SharedPreferencesMgr.setString("usernameChange", "0");
                                                SharedPreferencesMgr.setString("idenChange", "1");
                                            } else {
                                                SharedPreferencesMgr.setString("usernameChange", "1");
                                                SharedPreferencesMgr.setString("idenChange", "1");
                                            }


                                        } else {
                                            msg.what = 1001;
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
     * Both actions go to the same DynamicBroadcast, which checks the action to pick a badge.
     */
    public void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("send.house.message");
        filter.addAction("send.activity.message");
        registerReceiver(mDynamicBroadcast, filter);
    }


    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents with MESSAGE_RECEIVED_ACTION are read; the extras line is appended only
            // when the extras string is non-empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Cleared before the super call, mirroring onResume.
        isForeground = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getToken() {
        // Unlike the other requests, no network check is made and the reply is always decrypted.
        // Any failure is caught and leaves the stored token unchanged.
        String content = "user_id=" + SharedPreferencesMgr.getString("id", "");

        try {
            HttpUtils.doPostAsyn(
                    "https://admin.homestay.example/api/user/getToken",
                    content,
                    handler,
                    new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {

                            try {

                                AESCrypt aesCrypt = new AESCrypt();
                                String json = aesCrypt.decrypt(result);
                                JSONObject object = new JSONObject(json);
                                // The saved token is what postUser and postRoom send as "token".
                                SharedPreferencesMgr.setString("token", object.optString("token"));

                            } catch (Exception e) {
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

    private void getUrl() {
        try {
            // Sends no body. Each "content" entry with type "activity", "house" or "novice" stores
            // its url under the key of that type, and other types are ignored.
            HttpUtils.doPostAsyn(
                    "https://admin.homestay.example/api/AppEncryption/page_url",
                    null,
                    handler,

                    new HttpUtils.CallBack() {

                        @Override
                        public void onRequestComplete(final String msg) {
                            String result = null;
                            if (Constants.isJSONValid(msg)) {
                                result = msg;

                            } else {
                                try {

                                    AESCrypt aesCrypt = new AESCrypt();
                                    result = aesCrypt.decrypt(msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;

                                }
                            }
                            try {
                                JSONObject object = new JSONObject(result);
                                JSONArray array = object.optJSONArray("content");
                                for (int i = 0; i < array.length(); i++) {
                                    // getJSONObject and getString throw when an entry or field is
                                    // missing, which ends the loop through the catch and keeps
                                    // only the entries stored so far.
                                    JSONObject object1 = array.getJSONObject(i);
                                    String type_url = object1.getString("url");
                                    String type = object1.getString("type");
                                    if (type.equals("activity"))
                                        SharedPreferencesMgr.setString("activity", type_url);
                                    if (type.equals("house"))
                                        SharedPreferencesMgr.setString("house", type_url);
                                    if (type.equals("novice"))
                                        SharedPreferencesMgr.setString("novice", type_url);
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
    protected void onDestroy() {
        // Releases the receiver registered in onCreate. A dialog still showing is dismissed so its
        // window does not outlive the activity.
        unregisterReceiver(mMessageReceiver);
        if (upDialog.isShowing()) {
            upDialog.dismiss();
        }
        super.onDestroy();
        if (mDynamicBroadcast != null) {
            unregisterReceiver(mDynamicBroadcast);
        }
    }

    class DynamicBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action only reveals its badge; clearing the badge happens in onTabClicked.
            if (intent.getAction().equals("send.house.message")) {
                house_notice_status.setVisibility(View.VISIBLE);
            }

            if (intent.getAction().equals("send.activity.message")) {
                dynamic_notice_status.setVisibility(View.VISIBLE);
            }
        }
    }


}
