/*
 * Shows the rooms the signed-in tenant rents, and lets the user switch between them with a bottom
 * picker, dial the listed contact and ask for a check-out. onCreate binds the views, then postRoom
 * posts the user id and token, turns the reply (plain JSON or AES-decrypted) into RoomEntty
 * objects in roomEntties, and signals the main-thread handler with a message code. The handler
 * builds the picker list in initData and fills the views from the first room. The picker's Yes
 * button swaps in another room and stores it in entty. checkOut posts the ids from entty, and a
 * success reply clears the list and reloads it.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.entty.RoomImgaeEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.DateUtilsl;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.PickerScrollView;
import jin.example.migj.view.Pickers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能 :我的房间
 */
public class MySuiteActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mRoomLayout;
    private TextView mRoomNameText;
    private TextView mNumberText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView suiteText;
    private TextView room_detaiils_builadress;
    private TextView room_detaiils_name;
    private LinearLayout myroom_back;
    private TextView room_detaiils_type;
    private TextView room_detaiils_rent;
    private TextView room_detaiils_mj;
    private TextView room_detaiils_yafu;
    private TextView room_detaiils_pei;
    private TextView room_detaiils_phone;
    private Button mCheckOutBtn;
    private ProgressDialog pd;
    private String mTip;
    private TextView room_detaiils_builname;
    /**
     * Picker rows built by initData, one per room and in the same order as roomEntties; it stays
     * null until the first successful load.
     */
    private List<Pickers> list;
    /**
     * Rooms parsed from the suite_list reply. postRoom only appends, so anyone who reloads must
     * clear it first, as the 106 case does.
     */
    private List<RoomEntty> roomEntties = new ArrayList<>();
    /**
     * Index into roomEntties of the row the picker last reported; the Yes button reads it to
     * choose the room to show.
     */
    private int posion;
    /**
     * The room that checkOut sends. It starts as an empty RoomEntty, so a check-out before any
     * load posts whatever defaults RoomEntty has.
     */
    private RoomEntty entty = new RoomEntty();
    /**
     * Text of the last picked row. It is never reset to empty, so after one pick, opening the
     * picker again and pressing Yes at once shows room 0 through the posion branch.
     */
    private String pickedText = "";

    /**
     * A lease date from its seconds: empty shows as empty text; any other value must be a
     * whole-number string, or Integer.valueOf throws NumberFormatException.
     */
    private static String leaseDate(String seconds) {
        return TextUtils.isEmpty(seconds) ? "" : DateUtilsl.getDateToString(Integer.valueOf(seconds));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before postRoom, because postRoom calls pd.show() and pd is only
        // created in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysuite);
        initView();
        postRoom();
    }

    /**
     * The handler is created on the main thread, so handleMessage runs there and may touch views.
     * Codes: 100 means rooms were parsed, 101 means the status was not success or there was no
     * room array, -101 shows the timeout toast (also sent for a reply that cannot be read), 106
     * shows a done check-out with mTip and reloads the rooms, and 107 shows a refused check-out
     * with mTip.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Rebuilds the picker list and resets posion to 0 before the views are filled,
                    // so the picker and the screen both start at the first room.
                    initData();
                    // With an empty array nothing is written, so the views keep what they showed
                    // before, which matters after a check-out reload returns no rooms.
                    if (roomEntties.size() > 0) {
                        mRoomNameText.setText(roomEntties.get(0).buildingName);
                        mNumberText.setText(roomEntties.get(0).roomNum);
                        suiteText.setText(roomEntties.get(0).suiteCodes);
                        room_detaiils_type.setText(roomEntties.get(0).roomType);
                        room_detaiils_rent.setText(roomEntties.get(0).roomRent + "元");
                        room_detaiils_mj.setText(roomEntties.get(0).roomMj + "平方米");
                        startTimeText = (TextView) findViewById(R.id.startTimeText);
                        endTimeText = (TextView) findViewById(R.id.endTimeText);
                        room_detaiils_yafu.setText(roomEntties.get(0).pressure + "元");
                        room_detaiils_pei.setText(roomEntties.get(0).roomPeiz);
                        room_detaiils_name.setText(roomEntties.get(0).name);
                        room_detaiils_phone.setText(roomEntties.get(0).mobile);

                        room_detaiils_builname.setText(roomEntties.get(0).buildingName);
                        startTimeText.setText(leaseDate(roomEntties.get(0).lease_start_time));
                        endTimeText.setText(leaseDate(roomEntties.get(0).lease_end_time));
                        room_detaiils_builadress.setText(roomEntties.get(0).buildingAddress);

                    }
                    if (roomEntties.size() > 0) {
                        entty = roomEntties.get(0);
                    }
                    // The dialog was shown by postRoom; every reply path that reaches this handler
                    // through 100, 101 or -101 closes it.
                    pd.dismiss();
                    break;
                case 101:
                    pd.dismiss();
                    break;
                case -101:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 106:
                    Toast.makeText(getApplicationContext(), mTip, Toast.LENGTH_SHORT).show();
                    // Clearing first keeps the reload from appending the same rooms again after
                    // the old ones.
                    roomEntties.clear();
                    // postRoom shows the progress dialog again, and the resulting 100 or 101
                    // closes it.
                    postRoom();
                    break;
                case 107:
                    Toast.makeText(getApplicationContext(), mTip, Toast.LENGTH_SHORT).show();


                    break;
            }
        }
    };

    public void initView() {
        // The null check means the dialog is built once and reused by every later postRoom call.
        if (pd == null) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage(getResources().getString(R.string.Is_the_registered));
        }
        mRoomLayout = (RelativeLayout) findViewById(R.id.roomLayout);
        mRoomNameText = (TextView) findViewById(R.id.roomNameText);
        mNumberText = (TextView) findViewById(R.id.numberText);
        room_detaiils_type = (TextView) findViewById(R.id.room_detaiils_type);
        room_detaiils_rent = (TextView) findViewById(R.id.room_detaiils_rent);
        room_detaiils_mj = (TextView) findViewById(R.id.room_detaiils_mj);
        room_detaiils_yafu = (TextView) findViewById(R.id.room_detaiils_yafu);
        room_detaiils_pei = (TextView) findViewById(R.id.room_detaiils_pei);
        room_detaiils_name = (TextView) findViewById(R.id.room_detaiils_name);
        room_detaiils_builname = (TextView) findViewById(R.id.room_detaiils_builname);
        room_detaiils_phone = (TextView) findViewById(R.id.room_detaiils_phone);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        suiteText = (TextView) findViewById(R.id.suiteText);
        room_detaiils_builadress = (TextView) findViewById(R.id.room_detaiils_builadress);
        myroom_back = (LinearLayout) findViewById(R.id.myroom_back);
        mCheckOutBtn = (Button) findViewById(R.id.checkOutBtn);
        // All four views share this activity as their listener, and onClick tells them apart by
        // view id.
        mRoomLayout.setOnClickListener(this);
        myroom_back.setOnClickListener(this);
        room_detaiils_phone.setOnClickListener(this);
        mCheckOutBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //退房
            case R.id.checkOutBtn:
                checkOut();
                break;
            //房间名选择
            case R.id.roomLayout:
                // The picker opens only once rooms have loaded, which also ensures list is no
                // longer null when the popup reads it.
                if (roomEntties.size() > 0) {
                    new PopupWindowswater(MySuiteActivity.this, view);
                }
                break;
            //电话拨号监听
            case R.id.room_detaiils_phone:
                // The number is read from the view, so this dials the contact of whichever room is
                // on screen right now.
                String phone = room_detaiils_phone.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    call(phone);
                }
                break;

            //返回
            case R.id.myroom_back:
                finish();
                break;
        }
    }

    //拨打电话
    public void call(final String tel) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void showData() {

    }
//    PopupWindow 下拉选择框

    public class PopupWindowswater extends PopupWindow {
        PickerScrollView pickerscrlllview;

        public PopupWindowswater(Context context, View view) {

            View areaView = View.inflate(context, R.layout.picker_layout, null);

            this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Giving the window a background drawable lets the outside-touch setting below dismiss
            // the popup when the user taps outside it.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);//设置pop获取焦点，如果设置为true,焦点将一直在pop上面无法触发他事件。
            this.setOutsideTouchable(true);
            this.setContentView(areaView);
            this.setAnimationStyle(R.style.AnimBottom);
            // Anchored to the bottom of the clicked view's window with no offset, spanning the
            // full width as set above.
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
            this.update();

            pickerscrlllview=(PickerScrollView)areaView.findViewById(R.id.pickerscrlllview);
            final Button buttonYes = (Button) areaView.findViewById(R.id.picker_yes);
            final Button buttonNo = (Button) areaView.findViewById(R.id.picker_no);
            // Every time it opens, the picker starts on row 0, and posion is reset to match so
            // that Yes without scrolling applies room 0.
            if (list!=null){
                pickerscrlllview.setData(list);
                pickerscrlllview.setSelected(0);
                posion = 0;
            }

            pickerscrlllview.setOnSelectListener(pickerListener);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty pickedText means nothing has been picked yet, so the first room is
                    // shown. Otherwise the room the picker shows becomes entty, the room that
                    // checkOut targets.
                    if (pickedText.equals("")) {
                        if (roomEntties.size()>0){
                            mRoomNameText.setText(roomEntties.get(0).buildingName);
                            mNumberText.setText(roomEntties.get(0).roomNum);
                            suiteText.setText(roomEntties.get(0).suiteCodes);
                            room_detaiils_type.setText(roomEntties.get(0).roomType);
                            room_detaiils_rent.setText(roomEntties.get(0).roomRent + "元");
                            room_detaiils_mj.setText(roomEntties.get(0).roomMj + "平方米");

                            room_detaiils_yafu.setText(roomEntties.get(0).pressure + "元");
                            room_detaiils_pei.setText(roomEntties.get(0).roomPeiz);
                            room_detaiils_name.setText(roomEntties.get(0).name);
                            room_detaiils_phone.setText(roomEntties.get(0).mobile);

                            room_detaiils_builname.setText(roomEntties.get(0).buildingName);
                            startTimeText.setText(leaseDate(roomEntties.get(0).lease_start_time));
                            endTimeText.setText(leaseDate(roomEntties.get(0).lease_end_time));
                            room_detaiils_builadress.setText(roomEntties.get(0).buildingAddress);
                        }else {
                            room_detaiils_type.setText("");
                            room_detaiils_rent.setText("");
                            room_detaiils_mj.setText("");

                            room_detaiils_yafu.setText("");
                            room_detaiils_pei.setText("");
                            room_detaiils_name.setText("");
                            room_detaiils_phone.setText("");
                            room_detaiils_builname.setText("");
                            startTimeText.setText("");
                            endTimeText.setText("");
                            room_detaiils_builadress.setText("");
                        }


                    } else {
                        // posion comes from the Pickers index, so it is valid as long as
                        // roomEntties has not been changed since initData built list.
                        entty = roomEntties.get(posion);
                        mRoomNameText.setText(entty.buildingName);
                        mNumberText.setText(entty.roomNum);
                        suiteText.setText(entty.suiteCodes);
                        room_detaiils_type.setText(entty.roomType);
                        room_detaiils_rent.setText(entty.roomRent + "元");
                        room_detaiils_mj.setText(entty.roomMj + "平方米");

                        room_detaiils_yafu.setText(entty.pressure + "元");
                        room_detaiils_pei.setText(entty.roomPeiz);
                        room_detaiils_name.setText(entty.name);
                        room_detaiils_phone.setText(entty.mobile);

                        room_detaiils_builname.setText(entty.buildingName);
                        startTimeText.setText(leaseDate(entty.lease_start_time));
                        endTimeText.setText(leaseDate(entty.lease_end_time));
                        room_detaiils_builadress.setText(entty.buildingAddress);
                    }


                    // Cancel and Yes both close the popup; only Yes changes what is shown.
                    dismiss();

                }

            });
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });



        }
        /**
         * Runs as the wheel settles on a row and only records the choice; nothing changes on
         * screen until Yes is pressed.
         */
        PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

            @Override
            public void onSelect(Pickers pickers) {
                // pickedText serves only as the "something was picked" flag read by the Yes button.
                pickedText = pickers.getShowConetnt();
                posion=pickers.getposion();
                // posion is the index i that initData gave each Pickers, so it points straight
                // into roomEntties. list and roomEntties must keep the same order and length.
                // The Yes button applies it; Cancel leaves entty as it is.

            }
        };

    }

    private void initData() {
        // A new list is made on each load, so rows from an earlier load never remain.
        list = new ArrayList<Pickers>();
                if (roomEntties.size()>0) {
                    posion=0;
                    entty=roomEntties.get(0);
                }
                if (roomEntties != null) {


                    for (int i = 0; i < roomEntties.size(); i++) {
                        // Each row shows "building—room number", carries the room id, and stores
                        // i, the index the picker later reports back as posion. For example, the
                        // third room becomes index 2.
                        list.add(new Pickers(roomEntties.get(i).buildingName + "—" + roomEntties.get(i).roomNum, roomEntties.get(i).roomId + "",i));
                        System.out.print("数据是否执行");
                    }

                }

    }

    /**
     * Loads the tenant's rooms in the background. The reply callback parses into roomEntties and
     * hands the result to the handler, which does all view work on the main thread.
     */
    private void postRoom() {
        // Without a network only a toast is shown, and the dialog is never opened, so there is
        // nothing to dismiss.
        if (!(Network.checkNetWork(getApplicationContext()))) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {

            // Both values come from shared preferences and default to empty, in which case the
            // request is still sent with empty fields.
            String userId = SharedPreferencesMgr.getString("id", "");
            String token = SharedPreferencesMgr.getString("token", "");
            // Form-style body, for example user_id=12&token=abc, with the values concatenated as
            // they are.
            String param = "user_id=" + userId + "&" +
                    "token=" + token;

            try {
                pd.show();
                HttpUtils.doPostAsyn("https://app.rental.example/tenant.php/home/Tenant/suite_list", param, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        String decryptJson = null;
                        // A reply that already parses as JSON is used directly; anything else is
                        // treated as AES-encrypted text, and if decryption fails the handler gets
                        // -101 and parsing stops.
                        if (Constants.isJSONValid(result)) {
                            decryptJson = result;
                        } else {
                            try {
                                AESCrypt aesCrypt = new AESCrypt();
                                decryptJson = aesCrypt.decrypt(result);

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(-101);
                                return;
                            }
                        }
                        Message msg = new Message();
                        // An empty reply, or one that cannot be decrypted or parsed, sends -101,
                        // so the dialog closes with the timeout toast.
                        if (!result.equals("")) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(decryptJson);
                                String status = object.optString("status");
                                if (status.equals("success")) {
                                    // The room array is read from the key "resulf"; a success
                                    // status without that array counts as 101.
                                    JSONArray array = object.optJSONArray("resulf");
                                    if (array!=null){
                                        msg.what = 100;

                                        // Each array entry becomes one RoomEntty. Missing fields
                                        // read as empty strings because opt* is used throughout.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject suiteObject = array.optJSONObject(i);
                                            RoomEntty roomEntty = new RoomEntty();
                                            roomEntty.roomIds = suiteObject.optString("suites_id");
                                            roomEntty.roomMj = suiteObject.optString("suites_square");
                                            roomEntty.roomNum = suiteObject.optString("suites_number");
                                            roomEntty.roomPeiz = suiteObject.optString("suites_configure");
                                            roomEntty.roomRent = suiteObject.optString("suites_rent");
                                            roomEntty.roomType = suiteObject.optString("suites_type");
                                            roomEntty.add_time = suiteObject.optString("add_time");
                                            roomEntty.buildingId = suiteObject.optString("building_id");
                                            roomEntty.suites_code= suiteObject.optString("suites_code");
                                            roomEntty.suiteCodes= suiteObject.optString("code");
                                            roomEntty.desces= suiteObject.optString("desces");
                                            roomEntty.tenant_user_id=suiteObject.optString("tenant_user_id");
                                            roomEntty.suites_layer=suiteObject.optString("suites_layer");
                                            roomEntty.pressure=suiteObject.optString("pressure");
                                            roomEntty.edittime=suiteObject.optString("edittime");
                                            roomEntty.lease_start_time=suiteObject.optString("lease_start_time");
                                            roomEntty.lease_end_time=suiteObject.optString("lease_end_time");
                                            // Images are optional; a room with no "images" array
                                            // keeps an empty imagelist.
                                            JSONArray imglist = suiteObject.optJSONArray("images");
                                            if (imglist!=null){
                                                for (int j = 0; j < imglist.length(); j++) {
                                                    JSONObject imgaObject = imglist.optJSONObject(j);
                                                    RoomImgaeEntty image=new RoomImgaeEntty();
                                                    image.id=imgaObject.optString("id");
                                                    image.thumb_url=imgaObject.optString("thumb_url");
                                                    image.url=imgaObject.optString("url");
                                                    image.suites_id=imgaObject.optString("suites_id");
                                                    roomEntty.imagelist.add(image);
                                                }
                                            }


                                            // Building fields come from the nested "build" object.
                                            JSONObject buildObject = suiteObject.optJSONObject("build");
                                            // This overwrites the building_id read from the suite
                                            // object, so the value from "build" is the one
                                            // checkOut sends.
                                            roomEntty.buildingId = buildObject.optString("building_id");
                                            roomEntty.buildingAddress = buildObject.optString("building_address");
                                            roomEntty.buildingNumber = buildObject.optString("building_number");
                                            roomEntty.buildingName = buildObject.optString("building_name");
                                            roomEntty.landlord_user_id = buildObject.optString("landlord_user_id");
                                            roomEntty.name = buildObject.optString("name");
                                            roomEntty.mobile = buildObject.optString("mobile");


                                            // Added while still on the callback's thread; the
                                            // handler reads the list only after the message below
                                            // is sent.
                                            roomEntties.add(roomEntty);

                                        }
                                    }else{
                                        msg.what =  101;
                                    }

                                } else {
                                    msg.what =  101;
                                }
                                // Exactly one message is sent per reply: 100, 101, or -101 from
                                // the catch blocks.
                                handler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(-101);
                            }


                        } else {
                            handler.sendEmptyMessage(-101);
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

    //退房
    public void checkOut() {
        if (!(Network.checkNetWork(getApplicationContext()))) {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        } else {

            // Unlike postRoom, no token is sent here, and no progress dialog is shown while the
            // request runs.
            String userId = SharedPreferencesMgr.getString("id", "");

            // This checks out whichever room entty holds: the first room after loading, or the
            // last one confirmed in the picker.
            String param = "user_id=" + userId + "&" +
                    "suites_id=" + entty.roomIds+"&" +
                    "building_id=" + entty.buildingId;
            System.out.println("退房参数："+param);


            try {
                HttpUtils.doPostAsyn("", param, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        try {
                            // getString throws when "status" or "msg" is missing, so such a reply,
                            // or one that is not JSON, sends no message and no toast appears.
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            // mTip is written on the callback's thread before sendMessage, so the
                            // handler reads the new text when it shows the toast.
                            mTip = jsonObject.getString("msg");
                            Message msg = new Message();
                            // Only the exact status "success" counts; any other status, such as
                            // "error", goes to 107.
                            if (status.equals("success")) {
                                msg.what = 106;
                            } else {
                                msg.what = 107;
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
    }
}
