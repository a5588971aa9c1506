/*
 * Runs a form for adding a person: name, ID card number, phone, gender and a photo. The photo
 * comes from the ID-card camera library or a gallery pick, chosen in a bottom dialog;
 * onActivityResult decodes the result into iv_photoview and hides the upload prompt. Tapping add
 * checks the network, validates the fields in a fixed order and then calls postadd, which sends an
 * asynchronous request and parses the status of the reply. The radio group listener keeps the
 * gender field in step with the selection.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wildma.idcardcamera.camera.CameraActivity;

import java.io.FileNotFoundException;
import java.util.regex.Pattern;

import jin.example.migj.R;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块介绍  人员新增
 */
public class PersonnelAddActivity extends Activity implements View.OnClickListener {
    private LinearLayout bill_back;
    private TextView tv_uploading;
    private ImageView iv_photoview;
    private LinearLayout ll_addition;
    private EditText ed_IdentityCard,edtPhone,edtname;
    RadioGroup sexGroup;
    /**
     * Starts as "MALE" and changes only when the radio group reports a change, to "MALE" or
     * "FEMALE".
     */
    String gender = "MALE";
    /**
     * Kept as fields so the chooser's click listeners can cancel the same dialog that
     * uploadingPicture opened.
     */
    private Dialog dialog;
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnel_add);
        inview();
    }

    public void inview() {
        bill_back = (LinearLayout) findViewById(R.id.bill_back);
        iv_photoview = (ImageView) findViewById(R.id.iv_photoview);
        sexGroup = (RadioGroup) findViewById(R.id.sexGroup);
        tv_uploading = (TextView) findViewById(R.id.tv_uploading);
        ll_addition = (LinearLayout) findViewById(R.id.ll_addition);
        edtname = (EditText) findViewById(R.id.edtname);
        ed_IdentityCard = (EditText) findViewById(R.id.ed_IdentityCard);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        bill_back.setOnClickListener(this);
        iv_photoview.setOnClickListener(this);
        tv_uploading.setOnClickListener(this);
        ll_addition.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_man:
                        gender = "MALE";
                        break;
                    case R.id.radio_woman:
                        gender = "FEMALE";
                        break;

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bill_back://左上角返回
                finish();
                break;
            // The photo and the upload prompt both open the same chooser dialog.
            case R.id.iv_photoview:
                uploadingPicture();
                break;
            case R.id.tv_uploading:
                uploadingPicture();
                break;
            case R.id.ll_addition://新增
                if (!Network.checkNetWork(getApplicationContext())) {
                    Toast.makeText(PersonnelAddActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    /**
                     * 判断姓名、身份证、手机号是否为空
                     */
                    if (edtname.getText().toString() == ""||edtname.getText().toString().equals("")){
                        Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
                    }else if (ed_IdentityCard.getText().toString() == ""||ed_IdentityCard.getText().toString().equals("")){
                        Toast.makeText(this,"身份证号码不能为空",Toast.LENGTH_SHORT).show();
                    }else if (!matchIdentityCard(ed_IdentityCard.getText().toString())){
                        Toast.makeText(PersonnelAddActivity.this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                    }else if (edtPhone.getText().toString() == ""||edtPhone.getText().toString().equals("")){
                        Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                    }else if (!matchPhone(edtPhone.getText().toString())) {
                        Toast.makeText(PersonnelAddActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }else {
                        postadd();
                    }
                }
                break;

        }
    }

    /**
     * 上传照片
     */
    public void uploadingPicture(){
        // A new dialog is built on every call; with the fullDialog style and bottom gravity it
        // appears as a bottom sheet of three choices.
        dialog = new Dialog(PersonnelAddActivity.this, R.style.fullDialog);
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(R.layout.accessto_site);
        window.setGravity(Gravity.BOTTOM);
        LinearLayout ll_photograph = (LinearLayout) window.findViewById(R.id.ll_photograph);
        LinearLayout ll_photo_album = (LinearLayout) window.findViewById(R.id.ll_photo_album);
        LinearLayout ll_cancel = (LinearLayout) window.findViewById(R.id.ll_cancel);
        ll_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice starts its action and then cancels the dialog, so the dialog does
                // not stay behind the camera or gallery screen.
                takePhoto();
                dialog.cancel();
            }

        });
        ll_photo_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromAlbum();
                dialog.cancel();
            }

        });
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
    //从gallery中选取图片
    private void selectFromAlbum() {
        // Request code 2 is the value handled in onActivityResult's switch for gallery picks.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }
    private void takePhoto() {
        // The camera library is started only when external storage is mounted; otherwise a long
        // toast is shown and nothing opens.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //设置拍照打开那个页面
            CameraActivity.toCameraActivity(this, 1);

        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 调用系统的裁剪功能
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Sends the crop intent with return-data set to true, so the cropped bitmap comes back in
        // the "data" extra under request code 4. The aspect is 500:800 and the output size is 500
        // by 500.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置数据Uri和类型
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // X方向上的比例
        intent.putExtra("aspectX", 500);
        // Y方向上的比例
        intent.putExtra("aspectY", 800);
        // 裁剪区的宽
        intent.putExtra("outputX", 500);
        // 裁剪区的高
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", true);// true:不返回uri，false：返回uri
        startActivityForResult(intent, 4);
    }

    /**
     * Reads the "data" bitmap extra, which is the form a crop result takes when return-data is
     * true.
     */
    public void setView(Intent data) {
        Bundle extras = data.getExtras();
        Bitmap bitmap = extras.getParcelable("data");
        iv_photoview.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The camera result is handled before the cancel check; the image is decoded from its file
        // path at full size and replaces the upload prompt.
        if (requestCode == CameraActivity.REQUEST_CODE && resultCode == CameraActivity.RESULT_CODE) { //确保返回
            String imagePath = CameraActivity.getImagePath(intent);//图片的路径
            if (!TextUtils.isEmpty(imagePath)) { //不为空
                Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);//解析图片路径
                iv_photoview.setImageBitmap(myBitmap);//显示图片
                iv_photoview.setVisibility(View.VISIBLE);
                tv_uploading.setVisibility(View.GONE);
            }
        }
        // Any cancelled result ends here, so the switch below only sees completed picks.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 2:
                try {
                    // A gallery pick returns a content URI that is opened through the
                    // ContentResolver; on FileNotFoundException the error is logged and the
                    // current image stays.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(intent.getData()));
                    iv_photoview.setImageBitmap(bitmap);
                    iv_photoview.setVisibility(View.VISIBLE);
                    tv_uploading.setVisibility(View.GONE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * 人员新增接口
     */
    private void postadd() {
        // Sends a fixed form body with a null Handler, so the callback cannot post anything to the
        // UI thread. Failed decryption returns quietly, and a JSONException is only logged.
        final String url = "https://api.example/api/AppEncryption/login_check";
        final String content = "username=13800000000&password=" + "PASSWORD_PLACEHOLDER";
        try {
            HttpUtils.doPostAsyn(url, content, null, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    String json = null;
                    boolean jsonValid = Constants.isJSONValid(result);
                    if (jsonValid) {
                        json = result;
                    } else {
                        try {
                            //解密
                            try {
                                json = (new AESCrypt()).decrypt(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /** 在 子线程 不可以 更新UI，通过 Handler 发消息执行 */
                    Message msg = new Message();
                    try {
                        if (result != null) {
                            // only the length is logged, the response carries the login token
                            Log.d("aaaaaa", "1111    " + (json != null ? json.length() : 0));
                            JSONObject jsonObject = new JSONObject(json);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {

                            } else {

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (final RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 匹配手机号码
     */
    private boolean matchPhone(String strPhone) {
        // Accepts 11 characters: a 1, one character from the bracket class, then nine digits; for
        // example 13812345678 matches.
        String check = "^1[3|4|5|6|7|8][0-9]\\d{8}$";
        boolean isMatch = Pattern.compile(check).matcher(strPhone).matches();
        if (isMatch) {
            return true;
        }
        return false;
    }
    /**
     * 匹配身份证号码
     */
    private boolean matchIdentityCard(String strIdentityCard) {
        // Accepts 15 digits, or 17 digits followed by a digit or an uppercase X;
        // 12345678901234567X passes, but the same value with a lowercase x fails.
        String check = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
        boolean isMatch = Pattern.compile(check).matcher(strIdentityCard).matches();
        if (isMatch) {
            return true;
        }
        return false;
    }

}
