/*
 * Lets a signed-in user file a repair request for one of their rooms, with a name, description,
 * visit time, optional room-check flag and one to three photos. On create, getDatas fetches the
 * user's rooms and hands them to handler, which preselects the first room and builds the room
 * drop-down. Photos come from the camera or a picker; mList and mImagePathList grow together after
 * each result. On submit, commitData checks the form and starts imageThread. That thread
 * compresses each photo into a gallery copy, posts everything as multipart form data, and reports
 * back to handler with message 102 or 103.
 */
package jin.example.migj.activity.news;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.PhotoGridViewAdapter1;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.FileUtils;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.util.OtherUtils;
import jin.example.migj.util.PhotoUtilsAbove23;
import jin.example.migj.util.ToastUtils;
import jin.example.migj.view.MyGridView;
import jin.example.migj.view.SpinerPopWindowList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class FailureDeclareActivity extends Activity implements View.OnClickListener {
   private ImageView mBackImg;
   private ImageView mPriceImg;
   private MyGridView mImageGridview;

   private RelativeLayout mTimeLayout;
   private TextView mAppointment_text;
   private RelativeLayout mRoomLayout;
   private TextView mRepairText;
   private EditText mRepairEdit;
   private Button mCommitBtn;
   private ToggleButton mTogBtn;
   private EditText mMaintenanceName;

   private File mTmpFile;
   public static final int REQUEST_CAMERA = 3;
   private PhotoGridViewAdapter1 mAdapter;
   /**
    * Adapter data: one display Uri per photo, followed by a final "default" entry; the adapter is
    * built on this list. New photos are inserted at size() - 1, which keeps "default" last, so
    * this list is always one longer than mList.
    */
   private ArrayList<String> mImagePathList;//显示照片
   /**
    * Source paths in the order they were added. An index here matches the same index in
    * mImagePathList, which is why onDeleteClick can remove the same position from both.
    */
   private List<String> mList;//传递照片路径
   /**
    * Paths of the compressed copies that imageThread writes to the media store; they are rebuilt
    * on every submit and deleted by deleteUploadCopies.
    */
   List<String> mListUpload = new ArrayList<>();//转换过的是照片路径
   private Bitmap bitmap;
   private SpinerPopWindowList<RoomEntty> mSpinerPopWindow;

   private ProgressDialog pd;
   private  Toast mToast;
   private String time;
   private String day;
   private String mBuilding_id;
   private String mTip;
   private String roomId;
   /**
    * Sent as is_enter; the toggle listener flips it between "1" and "0", and it starts at "0".
    */
   private String isCheck="0";

   private static final int TAKE_PIC = 2;
   private static final int CAMERA_OK = 99;
   /**
    * what code for the room list that getDatas' callback passes to handler; 102 and 103 are the
    * submit outcomes sent from imageThread.
    */
   private static final int UPDATE_ADAPTER = 0x11;
   private List<RoomEntty> mListRoomName = new ArrayList<>();
   /**
    * One "true" or "false" per permission in the last CAMERA_OK result; it is cleared before each
    * request so answers from earlier prompts don't linger.
    */
   private  List<String> mPowerList=new ArrayList<>();
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_failuredeclare);
      getDatas();
      initView();
   }

   /**
    * Posts the stored id and token as a form string. The reply is read as JSON, or first
    * AES-decrypted when it is not valid JSON. Rooms are read from content.suites_info, and the
    * list goes to handler as UPDATE_ADAPTER so the views are changed on handler's thread. If
    * content is absent the list is empty; if decryption throws, the callback returns and handler
    * is never told.
    */
   public void getDatas() {
      final String id = SharedPreferencesMgr.getString("id", "");
      final String token = SharedPreferencesMgr.getString("token", "");

      final String url = "https://api.service.example/api/Newmaintenance/reservation_info";
      final String params = "user_id=" + id + "&token=" + token;

      try {

         HttpUtils.doPostAsyn(url, params, handler, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {

               if (!Constants.isJSONValid(result)) {
                  try {
                     AESCrypt aes = new AESCrypt();
                     result = aes.decrypt(result);
                  } catch (Exception e) {
                     e.printStackTrace();
                     result = null;
                     return;
                  }
               }
               JSONObject obj = null;
               try {
                  obj = new JSONObject(result);
                  System.out.println("返回的时间：" + result);
                  if (obj != null) {
                     JSONObject suitesInfo = obj.optJSONObject("content");
                     // getJSONArray, unlike optJSONObject, throws when suites_info is missing;
                     // that JSONException is caught below and no message is sent.
                     JSONArray suites_info = suitesInfo == null ? new JSONArray() : suitesInfo.getJSONArray("suites_info");
                     List<RoomEntty> rooms = new ArrayList<>();
                     for (int i = 0; i < suites_info.length(); i++) {
                        JSONObject jsonObject = suites_info.optJSONObject(i);
                        String building_id = jsonObject.optString("building_id");//楼栋id
                        String building_name = jsonObject.optString("building_name");//楼栋名称
                        String suites_ids = jsonObject.optString("suites_ids");//公寓id
                        String suites_number = jsonObject.optString("suites_number");//房间编号
                        RoomEntty roomEntty = new RoomEntty();
                        roomEntty.setBuildingName(building_name);
                        roomEntty.setBuildingId(building_id);
                        roomEntty.setRoomIds(suites_ids);
                        roomEntty.setRoomNum(suites_number);
                        rooms.add(roomEntty);
                     }
                     Message msg = new Message();
                     msg = handler.obtainMessage(UPDATE_ADAPTER, rooms);
                     handler.sendMessage(msg);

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
    * Builds the progress dialog once, reuses a single Toast so repeated messages replace each
    * other, and wires the views. The "default" entry is added before the adapter is created.
    */
   private void initView() {
      if (pd == null) {
         pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
         pd.setMessage(getResources().getString(R.string.Is_the_registered));
      }//加载中
      mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

      mImagePathList = new ArrayList<>();
      mList = new ArrayList<>();
      mImagePathList.add("default");

      mTogBtn = (ToggleButton) findViewById(R.id.binding_frist);
      mBackImg= (ImageView)findViewById(R.id.backImg);
      mPriceImg= (ImageView)findViewById(R.id.priceImg);
      mImageGridview= (MyGridView)findViewById(R.id.ImageGridview);

      mTimeLayout= (RelativeLayout)findViewById(R.id.timeLayout);
      mAppointment_text= (TextView)findViewById(R.id.appointment_text);
      mMaintenanceName= (EditText)findViewById(R.id.maintenanceName);
      mRoomLayout= (RelativeLayout)findViewById(R.id.roomLayout);
      mRepairEdit= (EditText)findViewById(R.id.repair_edit);
      mRepairText= (TextView)findViewById(R.id.repair_text);
      mCommitBtn= (Button)findViewById(R.id.commitBtn);

      mAdapter = new PhotoGridViewAdapter1(this, mImagePathList);

      mBackImg.setOnClickListener(this);
      mPriceImg.setOnClickListener(this);
      mTimeLayout.setOnClickListener(this);
      mCommitBtn.setOnClickListener(this);
      mRoomLayout.setOnClickListener(clickListener);

      mImageGridview.setAdapter(mAdapter);
      mAdapter.setImageOnClickListener(new PhotoGridViewAdapter1.ImageOnClickListener() {
         @Override
         public void onAddClick() {
          toOpenCamera();
         }

         @Override
         public void onDeleteClick(int position) {
            // Both lists drop the same index; this assumes the adapter never reports the "default"
            // entry's position for deletion.
            mList.remove(position);
            mImagePathList.remove(position);
            mAdapter.notifyDataSetChanged();
         }
      });

      mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton buttonView,
                     boolean isChecked) {
                  if (isChecked) {
                     isCheck="1";
                  } else {
                     isCheck="0";
                  }
               }
            });
   }


   /**
    * From API 23 the three permissions are checked at run time. Any single one missing requests
    * all three together under CAMERA_OK, and onRequestPermissionsResult opens the chooser only if
    * every one is granted. Below that level, permissions are granted at install, so the chooser
    * opens at once.
    */
   private void toOpenCamera(){
      if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
         mPowerList.clear();
         if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
              //未获得相机权限
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},CAMERA_OK);
         }else  if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                 //未获得存储写入权限
                   requestPermissions(new String[]{Manifest.permission.CAMERA,
                         Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},CAMERA_OK);
              }else  if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                       //未获得存储读取权限
                         requestPermissions(new String[]{Manifest.permission.CAMERA,
                               Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},CAMERA_OK);
                    }
         else{
            new PopupWindowsImg(this,mImageGridview);
         }
      }else{
         //低版本安装时已授予权限
         new PopupWindowsImg(this,mImageGridview);
      }
   }
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
   // An empty grantResults array means the request was cancelled rather than answered, so it gets
   // the same toast as a denial.
   if(requestCode==CAMERA_OK){
      if(grantResults.length>0){
           // Each grant is checked against the permission at the same index; for example, CAMERA
           // granted and WRITE denied gives [true, false, …], and that blocks the chooser.
           for (int i=0;i<permissions.length;i++){
               if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                  mPowerList.add("true");
               }else{
                  mPowerList.add("false");
               }
           }
           if(mPowerList.contains("false")){
              //有权限被拒绝
              ToastUtils.show(this,"缺少相关权限暂时无法进行一下操作!",Toast.LENGTH_LONG);
           }else{
              new PopupWindowsImg(this,mImageGridview);
           }

      }else{
         //权限申请被取消
         ToastUtils.show(this,"缺少相关权限暂时无法进行一下操作!",Toast.LENGTH_LONG);
      }
   }
   }

   @Override
   public void onClick(View v) {
      // Clicks on the room row go to clickListener instead of here; the time row expects a result
      // under request code 111.
      int i=v.getId();
      if(i==R.id.backImg){
         finish();
      } else if (i == R.id.priceImg) {
         Intent intentprice = new Intent(this, DeclarationRecordActivity.class);
         startActivity(intentprice);
      }else if(i==R.id.timeLayout){
         Intent intentTime = new Intent(this, SelectTimeActivity.class);
         startActivityForResult(intentTime, 111);
      }else if(i==R.id.commitBtn){
         commitData();
      }

   }
   /**
    * The no-argument Handler is created during field initialisation, so it is bound to the looper
    * of the thread that built the activity. Network callbacks use it to reach the views.
    */
   private Handler handler = new Handler() {
      public void handleMessage(android.os.Message msg) {


         switch (msg.what) {
            // Submit succeeded: open the success screen and close this one, so Back doesn't return
            // to the filled-in form.
            case 102:
               Intent intent = new Intent(FailureDeclareActivity.this, DeclareSuccessActivity.class);
               startActivity(intent);
               finish();
               break;

            case 103:
               // mTip holds the server's msg field, which imageThread's callback sets before
               // sending 103.
               msgShow(mTip);
               break;

            case UPDATE_ADAPTER:
               // 该房间下实例化底部弹出框
               List<RoomEntty> list = (List<RoomEntty>) msg.obj;
               mListRoomName.clear();
               // The first room is preselected, so roomId and mBuilding_id are set even if the
               // user never opens the drop-down. With an empty list they stay null and the label
               // keeps its layout text.
               if (list.size() > 0) {
                  mListRoomName.addAll(list);
               }
               if (!mListRoomName.isEmpty()) {
                  mRepairText.setText(mListRoomName.get(0).getBuildingName() + mListRoomName.get(0).getRoomNum());
                  roomId = mListRoomName.get(0).getRoomIds();
                  mBuilding_id = mListRoomName.get(0).getBuildingId();
               }
               // A new popup is built around mListRoomName, the same list the item listener
               // indexes by pos.
               mSpinerPopWindow = new SpinerPopWindowList<RoomEntty>(FailureDeclareActivity.this, mListRoomName, itemClickListener);
               break;

            case 115:
               for (int i = 0; i < mList.size(); i++) {
                  Uri imageUri = Uri.parse("file://" + mList.get(i));

                  try {
                     bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                     bitmap = comp(bitmap);

                  } catch (FileNotFoundException e) {
                     e.printStackTrace();
                  }
                  Uri newuri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                  String path = FileUtils.getPath(FailureDeclareActivity.this, newuri);
                  mListUpload.add(path);
               }
              break;
            default:
               break;
         }
      }

      ;

   };

// 弹框选择房间
   private  View.OnClickListener clickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         if (v.getId() == R.id.roomLayout) {
            // Until the room list has arrived mSpinerPopWindow is null, and a tap does nothing.
            // The popup width is matched to the row, so it drops down flush beneath it.
            if (mSpinerPopWindow != null && mRoomLayout != null) {
               mSpinerPopWindow.setWidth(mRoomLayout.getWidth());
               mSpinerPopWindow.showAsDropDown(mRoomLayout);
            }
         }
      }
   };

   // 选择房间事件
   private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
         mSpinerPopWindow.dismiss();
        // pos indexes mListRoomName, the list the popup was built with, so the label and the two
        // ids always come from the same entry.
        mRepairText.setText(mListRoomName.get(pos).getBuildingName() + mListRoomName.get(pos).getRoomNum());
         roomId = mListRoomName.get(pos).getRoomIds();//公寓id
         mBuilding_id = mListRoomName.get(pos).getBuildingId();//楼栋id
      }
   };

   /**
    * The fields are checked in order and only the first problem is shown. The time check compares
    * against the placeholder text, which onActivityResult replaces with "day time" once a slot is
    * picked. Room ids are not checked here. Passing all checks shows the dialog and moves the work
    * off the main thread.
    */
   public void commitData() {
      String serviceName = mMaintenanceName.getText().toString().trim();//维修名称
      String details = mRepairEdit.getText().toString().trim();
      String timer = mAppointment_text.getText().toString().trim();
      if (TextUtils.isEmpty(serviceName)) {
         msgShow("维修名称不能为空");
      } else if (timer.equals("请选择上门时间")) {
         msgShow("服务时间不能为空");
      } else if (TextUtils.isEmpty(details)) {
         msgShow("描述不能为空");
      } else if (mList.size() <= 0) {
         msgShow("报修图不能为空");
      } else {
         pd.show();
         new imageThread().start();
      }
   }


   /**
    * Sets the activity window's alpha and dim flag; PopupWindowsImg sets 0.3 while it is open and
    * 1 when it is dismissed.
    */
   public void backgroundAlpha(Activity ctx, float bgAlpha) {
      WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
      lp.alpha = bgAlpha;

      ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      ctx.getWindow().setAttributes(lp);
   }
   // 弹框选择照片
   public class PopupWindowsImg extends PopupWindow {

      /**
       * Construction both configures and shows the popup at the bottom of parent, so creating an
       * instance is all the callers do.
       */
      public PopupWindowsImg(final Context mContext,View parent) {

         View view = View.inflate(mContext, R.layout.item_popupwindows, null);

         setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽

         setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
         // With a background set, setOutsideTouchable lets taps outside close the popup; the later
         // ColorDrawable(0) keeps that while making the background transparent.
         setBackgroundDrawable(new BitmapDrawable());// 设置背景图片，不能在布局中设置，

         setFocusable(true);

         setOutsideTouchable(true);

         setContentView(view);

         setAnimationStyle(R.style.AnimBottom);// 设置动画

         showAtLocation(parent, Gravity.BOTTOM, 0, 0);// 设置在底部显示

         update();

         setBackgroundDrawable(new ColorDrawable(0));
         backgroundAlpha(FailureDeclareActivity.this, (float) 0.3);
         setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
               backgroundAlpha(FailureDeclareActivity.this, (float) 1);
            }
         });


         RelativeLayout mCameraImg = (RelativeLayout) view.findViewById(R.id.item_popupwindows_camera);// 拍照

         RelativeLayout mPicImg = (RelativeLayout) view.findViewById(R.id.item_popupwindows_Photo);// 图片

         Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

         // Each option starts its flow first and then dismisses, and the dismiss listener restores
         // the window alpha.
         mCameraImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               photo();

               dismiss();
            }
         });

         mPicImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               pic();

               dismiss();
            }
         });

         btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               dismiss();
            }
         });

      }
   }


   /**
    * 调用系统相机拍照
    */
   public void photo() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         PhotoUtilsAbove23.openCamera(this);
      } else {
         Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         // 判断是否有相机应用可用
         if (intent.resolveActivity(getPackageManager()) != null) {
            // The camera writes the full image to mTmpFile through EXTRA_OUTPUT; onActivityResult
            // deletes that file if the capture is cancelled.
            mTmpFile = OtherUtils.createFile(getApplicationContext());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(intent, REQUEST_CAMERA);
         } else {
            Toast.makeText(getApplicationContext(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
         }
      }
   }


   /**
    * max_num is three minus the photos already held: 0→3, 1→2, 2→1. With three or more held, no
    * max_num extra is put.
    */
   private void pic() {
      Intent intent = new Intent(this, PhotoPickerActivity.class);
      intent.putExtra("is_show_camera", true);
      intent.putExtra("select_mode", 1);

      if (mList.size() == 0) {
         intent.putExtra("max_num", 3);
      }
      if (mList.size() == 1) {
         intent.putExtra("max_num", 2);
      }
      if (mList.size() == 2) {
         intent.putExtra("max_num", 1);

      }

      startActivityForResult(intent, TAKE_PIC);
   }


   /**
    * 图片按比例大小压缩方法
    *
    * @param bitmap
    * @return
    */
   private Bitmap comp(Bitmap bitmap) {

      // Re-encodes to JPEG at quality 100. When that is over 1024 KB, measured in whole KB, it is
      // encoded again at quality 50. Those bytes are then decoded twice, first for size only and
      // then for pixels.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      if (baos.toByteArray().length / 1024 > 1024) {
         baos.reset();
         bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
      }
      ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
      BitmapFactory.Options newOpts = new BitmapFactory.Options();

      // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight, so the image
      // size is known without allocating its pixels.
      newOpts.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(isBm, null, newOpts);

      newOpts.inJustDecodeBounds = false;
      int w = newOpts.outWidth;
      int h = newOpts.outHeight;

      float hh = 1920f;
      float ww = 1080f;
      int be = 1;
      // Landscape is scaled against 1080 wide and portrait against 1920 high. Example: 4000×3000
      // gives (int)(4000/1080) = 3, and 3000×4000 gives (int)(4000/1920) = 2. A square image
      // matches neither branch and keeps be = 1. The decoder may round inSampleSize down to a
      // power of two.
      if (w > h && w > ww) {
         be = (int) (newOpts.outWidth / ww);
      } else if (w < h && h > hh) {
         be = (int) (newOpts.outHeight / hh);
      }
      if (be <= 0) be = 1;// be=1表示不缩放
      newOpts.inSampleSize = be;//设置缩放比例

      // RGB_565 takes two bytes a pixel instead of ARGB_8888's four and drops alpha, which the
      // JPEG doesn't carry anyway.
      newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
      // The first stream was used up by the bounds pass, so a fresh one is made over the same
      // bytes.
      isBm = new ByteArrayInputStream(baos.toByteArray());

      bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
      return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
   }

   /**
    * Cuts JPEG quality until the encoded size is at most 100 KB, then decodes the result back into
    * a Bitmap. Size is compared in whole KB by integer division, so 102,500 bytes counts as 100
    * and passes.
    */
   private Bitmap compressImage(Bitmap image) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
      int options = 50;
      // Example: 400 KB at quality 100 retries at 40; if that is still 150 KB, it tries 30, then
      // 20, and so on. Below 0 the quality is clamped to 0.
      while (baos.toByteArray().length / 1024 > 100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩

         baos.reset();//重置baos即清空baos
         options = options - 10;//第一次循环options=40
         if (options < 0) {
            image.compress(Bitmap.CompressFormat.JPEG, 0, baos);
         } else if (options > 100) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
         } else {
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
         }
      }
      ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中

      BitmapFactory.Options newOpts = new BitmapFactory.Options();
      newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
      newOpts.inPurgeable = true;
      newOpts.inInputShareable = true;
      Bitmap bitmap;
      // From KITKAT_WATCH the options are not passed, so the result is decoded with default
      // settings.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
         bitmap = BitmapFactory.decodeStream(isBm, null, null);
      } else {
         bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
      }
      try {
         isBm.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
      return bitmap;//把ByteArrayInputStream数据生成图片
   }

   @SuppressLint("NewApi")
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         case REQUEST_CAMERA://拍照
            if (resultCode == Activity.RESULT_OK) {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  String path = PhotoUtilsAbove23.getPhotoFile().getAbsolutePath();
                  mList.add(path);
                  // Inserting at size() - 1 puts the new photo just before the "default" entry.
                  mImagePathList.add(mImagePathList.size() - 1, "file://" + path);
                  mAdapter.notifyDataSetChanged();
               } else {
                  if (mTmpFile != null) {
                     String path = "file://" + mTmpFile.getAbsolutePath();
                     mList.add(path);
                     mImagePathList.add(mImagePathList.size() - 1, path);
                     mAdapter.notifyDataSetChanged();
                  }
               }
            } else {
               // A cancelled or failed capture leaves an empty or partial mTmpFile; it is removed
               // here.
               if (mTmpFile != null && mTmpFile.exists()) {
                  mTmpFile.delete();
               }
            }
            break;
         case 111://时间
            if (resultCode == RESULT_OK) {
               // day and time are kept apart because the upload sends them as appointment and
               // time_point; the label shows them joined by a space.
               day = data.getStringExtra("day");
               time = data.getStringExtra("time");
               mAppointment_text.setText(day + " " + time);
            }
            break;
         case TAKE_PIC://调用相册
            if (resultCode == Activity.RESULT_OK) {
               // Every picked path is appended in order, and one notifyDataSetChanged follows the
               // loop.
               List<String> photo = data.getStringArrayListExtra("picker_result");
               if (photo.size() > 0) {
                  for (int i = 0; i < photo.size(); i++) {
                     mList.add(photo.get(i));
                     mImagePathList.add(mImagePathList.size() - 1, "file://" + photo.get(i));
                  }
                  mAdapter.notifyDataSetChanged();
               }
            }
            break;
      }
   }

   private void msgShow(String msg) {
      mToast.setText(msg);
      mToast.show();
   }


   /**
    * Runs the slow part of a submit off the main thread. The bitmap field is shared with handler's
    * case 115.
    */
   public class imageThread extends Thread {

      @Override
      public void run() {
         // Copies left by an earlier failed submit would otherwise stay in the media store, so
         // they are deleted before new ones are made.
         deleteUploadCopies();// 上次提交没成功时压缩的图：删掉，重新压缩
         mListUpload.clear();
         for (int i = 0; i < mList.size(); i++) {
            Uri imageUri = Uri.parse("file://" + mList.get(i));

            try {
               // If a source can't be opened, bitmap keeps the previous photo's value, and
               // insertImage then stores that one again.
               bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
               bitmap = comp(bitmap);

            } catch (FileNotFoundException e) {
               e.printStackTrace();
            }
            // insertImage writes the compressed bitmap as a new media-store image and returns its
            // content Uri. FileUtils.getPath turns that Uri into a file path that can be read as a
            // File for the upload.
            Uri newuri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
            String path = FileUtils.getPath(FailureDeclareActivity.this, newuri);
            mListUpload.add(path);
            System.out.println("ffffffffff:" + path);

         }
         // Only the last decoded bitmap is still held by the field, so that is the one recycled.
         if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
         }
         // Upload goes ahead only when every photo produced a compressed copy.
         if (mListUpload.size() == mList.size()) {
            String serviceName = mMaintenanceName.getText().toString().trim();//维修名称
            String details = mRepairEdit.getText().toString().trim();
            final String id = SharedPreferencesMgr.getString("id", "");
            final String token = SharedPreferencesMgr.getString("token", "");

            RequestParams params = new RequestParams();
            params.addFormDataPart("user_id", id);
            params.addFormDataPart("details", details);//问题描述
            params.addFormDataPart("suites_id", roomId);//房间id
            params.addFormDataPart("token", token);
            params.addFormDataPart("appointment", day);//上门日期
            params.addFormDataPart("time_point", time);//上门时间点
            params.addFormDataPart("building_id", mBuilding_id);//楼栋id
            params.addFormDataPart("is_enter", isCheck);//1代表房间参入检查，0代表房间不参入检查
            params.addFormDataPart("service_name", serviceName);//维修名称

            for (int i = 0; i < mListUpload.size(); i++) {
               String path = mListUpload.get(i);
               File file=new File(path);
               // Indexed names images[0], images[1]… send the photos as an array field, in the
               // same order as mList.
               params.addFormDataPart("images[" + i + "]", file);
               System.out.println("要上传的图片路径：" + file);
            }
            params.addHeader("Content-Type", "multipart/form-data");

            final String url = "https://api.service.example/api/Newmaintenance/reservation_add";
            HttpRequest.post(url, params, new JsonHttpRequestCallback() {


               @Override
               protected void onSuccess(com.alibaba.fastjson.JSONObject jsonObject) {
                  super.onSuccess(jsonObject);
                  Log.i("ShowUserInfoActivity", "上传维修信息: " + jsonObject);
                  android.os.Message msg = new android.os.Message();


                  String status = jsonObject.getString("status");
                  mTip = jsonObject.getString("msg");
                  // Only status "success" counts as done, and then the copies are deleted. Any
                  // other status keeps them until the next submit or onDestroy, and shows the
                  // server's msg.
                  if (status.equals("success")) {
                     deleteUploadCopies();
                     msg.what = 102;
                     pd.hide();
                  } else {
                     msg.what = 103;
                     pd.hide();

                  }
                  handler.sendMessage(msg);
               }

               @Override
               protected void onFailure(int errorCode, String msg) {
                  // On a transport failure no handler message is sent, so the form stays as it was
                  // and can be submitted again.
                  pd.hide();
                  msgShow("网络连接异常，请稍候重试");
               }

            });

         }

      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // A showing dialog is dismissed so it doesn't outlive the activity window. Compressed copies
      // are removed whether or not the upload finished.
      if (pd.isShowing())
         pd.dismiss();
      deleteUploadCopies();
   }

   // 删掉压缩出来的上传图，并通知媒体库
   private void deleteUploadCopies() {
      // For each copy, ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to re-check that
      // path, and then the file is deleted. The list itself is not cleared here; imageThread
      // clears it after calling this method.
      for (int i = 0; i < mListUpload.size(); i++) {
         Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
         File file = new File(mListUpload.get(i));
         Uri contentUri = Uri.fromFile(file);
         media.setData(contentUri);
         sendBroadcast(media);
         file.delete();
      }
   }
}
