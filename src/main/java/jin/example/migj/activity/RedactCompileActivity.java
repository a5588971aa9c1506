/*
 * An edit form that collects a name, an ID card number, a phone number, a gender and a photo.
 * inview binds the views and routes clicks to onClick, where ll_addition checks the three text
 * fields in order and stops at the first failure with a Toast. The photo area opens a bottom
 * dialog offering the ID card camera or the system image picker. onActivityResult then decodes
 * whichever image comes back into iv_photoview. The gender field is kept current by the RadioGroup
 * listener.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jin.example.migj.R;

public class RedactCompileActivity extends Activity implements View.OnClickListener {
    private LinearLayout bill_back;

    private ImageView iv_photoview;
    private Dialog dialog;
    private Window window;
    private TextView tv_uploading;
    private LinearLayout ll_addition;
    private EditText ed_IdentityCard,edtname,edtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weifu_redact);
        inview();
    }

    public void inview(){
        bill_back = findViewById(R.id.bill_back);
        iv_photoview = (ImageView) findViewById(R.id.iv_photoview);
        // sexGroup is declared further down, next to gender, and must be assigned here before its
        // listener is set.
        sexGroup = (RadioGroup) findViewById(R.id.sexGroup);
        tv_uploading = (TextView) findViewById(R.id.tv_uploading);
        ll_addition = (LinearLayout) findViewById(R.id.ll_addition);
        edtname = (EditText) findViewById(R.id.edtname);
        ed_IdentityCard = (EditText) findViewById(R.id.ed_IdentityCard);
        edtPhone = (EditText) findViewById(R.id.edtPhone);

        bill_back.setOnClickListener(this);
        iv_photoview.setOnClickListener(this);
        ll_addition.setOnClickListener(this);

        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only the two known radio ids change gender; any other id keeps the previous
                // value.
                switch (checkedId) {

                    case R.id.radio_man:
                        gender="MALE";
                        break;
                    case R.id.radio_woman:
                        gender="FEMALE";
                        break;
                }
            }
        });
    }

    /**
     * This stays "MALE" until the radio group reports a change.
     */
    String gender="MALE";
    RadioGroup sexGroup;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_back:
                finish();
                break;
            case R.id.ll_addition:
                // The checks run in the order name, ID card, phone. Each failure shows its own
                // Toast and returns, so one tap shows at most one message.
                if (edtname.getText().toString() == "" || edtname.getText().toString().equals("")) {
                    Toast.makeText(RedactCompileActivity.this,"姓名不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ed_IdentityCard.getText().toString() == ""  || ed_IdentityCard.getText().toString().equals("")) {
                    Toast.makeText(RedactCompileActivity.this,"身份证号码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // Only non-empty text reaches the pattern check, e.g. "12345" passes the empty
                    // test but is rejected by matchIdentityCard.
                    boolean ok=matchIdentityCard(ed_IdentityCard.getText().toString());
                    if (ok==false){
                        Toast.makeText(RedactCompileActivity.this,"请输入正确的身份证号码",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (edtPhone.getText().toString() == "" || edtPhone.getText().toString().equals("")) {
                    Toast.makeText(RedactCompileActivity.this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                   return;
                }else{
                    boolean ok=matchPhone(edtPhone.getText().toString());
                    if (ok==false){
                        Toast.makeText(RedactCompileActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                break;
            case R.id.iv_photoview:
                uploadingPicture();
                break;
            case R.id.tv_uploading:
                uploadingPicture();
                break;
        }
    }

    public void uploadingPicture() {
        // A new Dialog is built on every call, and its layout is set on the window after show().
        // The dialog field always refers to the latest one, which each option cancels.
        dialog = new Dialog(this, R.style.fullDialog);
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
                //拍照的Activity
                CameraActivity.toCameraActivity(RedactCompileActivity.this, 1);
                // The camera's image returns later through onActivityResult, matched by the
                // library's REQUEST_CODE and RESULT_CODE.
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

    private void selectFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // onActivityResult matches CHOOSE_PHOTO (2) to recognise album picks.
        startActivityForResult(intent, CHOOSE_PHOTO);
    }

    private static final int CHOOSE_PHOTO = 2;
    /**
     * Two independent checks run here. A camera result needs the library's request and result
     * codes and a non-empty path; it is decoded from file and leaves visibility unchanged. An
     * album result needs CHOOSE_PHOTO and any non-cancel result; it is read from data.getData()
     * through the content resolver, shows iv_photoview and hides tv_uploading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //拍身份证页面点击确定按钮返回的图片路径
        if (requestCode == CameraActivity.REQUEST_CODE && resultCode == CameraActivity.RESULT_CODE) {
            String imagePath = CameraActivity.getImagePath(data);
            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                iv_photoview.setImageBitmap(bm);
            }
        }


        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == CHOOSE_PHOTO) {
                Bitmap bitmap = null;
                try {
                    // If openInputStream throws FileNotFoundException, it is only logged, and the
                    // previous image and visibility stay as they were.
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                    iv_photoview.setImageBitmap(bitmap);
                    iv_photoview.setVisibility(View.VISIBLE);
                    tv_uploading.setVisibility(View.GONE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 匹配手机号码
    private  boolean matchPhone(String strPhone) {
        // The value must be exactly 11 characters: a 1, one character from the bracketed class, a
        // digit, then eight digits. For example, "13812345678" passes, "12812345678" fails at the
        // second character, and a 10-digit number fails on length.
        Pattern phone = Pattern.compile("^1[3|4|5|6|7|8][0-9]\\d{8}$");
        Matcher mPhone = phone.matcher(strPhone);
        if (!mPhone.matches()) {
            return false;
        }
        return true;
    }

    //验证身份证号码
    private boolean matchIdentityCard(String IdentityCard){
        // Accepts 15 digits, or 17 digits followed by a digit or an uppercase X. Matching is
        // case-sensitive, so an 18-character value ending in "x" fails.
        Pattern cardno = Pattern.compile("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
        Matcher mIdentity=cardno.matcher(IdentityCard);
        if (!mIdentity.matches()) {
            return false;
        }
        return true;
    }
}
