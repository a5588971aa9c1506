/*
 * Repair review screen. The user picks a star rating, writes a comment and attaches up to three
 * photos; the review is then posted as a multipart form for the order id passed in as maintainId.
 * Photo picking first checks the camera and storage permissions on API 23 and above, then opens
 * PhotoPickerActivity asking only for the remaining slots. Picked paths are kept in mList:
 * showPhotos draws them as thumbnails ahead of the add button, and commitData uploads them. The
 * server reply is handled directly in the okhttpfinal callbacks.
 */
package jin.example.migj.activity.news;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.ToastUtils;

/**
 * 维修评价：星级、评价内容、最多三张图片
 */
public class EvaluateActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for PhotoPickerActivity.
	 */
	private static final int TAKE_PIC = 2;
	/**
	 * Request code for the permission request, checked in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 99;
	/**
	 * Caps the attached photos; used for the picker limit, the add loop and the add button.
	 */
	private static final int MAX_PHOTO = 3;

	private LinearLayout mBackLayout;
	private RatingBar mRatingBar;
	private EditText mCommentEdit;
	private LinearLayout mPhotoLayout;
	private ImageView mAddImg;
	private Button mSubmitBtn;

	private ProgressDialog pd;
	/**
	 * Stays null when the maintainId extra is absent.
	 */
	private String maintainId;// 维修订单id
	private ArrayList<String> mList = new ArrayList<String>();// 选中的图片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		GjApplication.getInstance().addActivity(this);
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		if (getIntent().hasExtra("maintainId")) {
			maintainId = getIntent().getStringExtra("maintainId");
		}
		mBackLayout = (LinearLayout) findViewById(R.id.evaluate_back);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		mCommentEdit = (EditText) findViewById(R.id.commentEdit);
		mPhotoLayout = (LinearLayout) findViewById(R.id.photoLayout);
		mAddImg = (ImageView) findViewById(R.id.addImg);
		mSubmitBtn = (Button) findViewById(R.id.submitBtn);

		mBackLayout.setOnClickListener(this);
		mAddImg.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate_back:
			finish();
			break;
		case R.id.addImg:
			toOpenPicker();
			break;
		case R.id.submitBtn:
			commitData();
			break;
		}
	}

	// 选图前先要相机和读存储的权限（相册第一格可拍照）
	private void toOpenPicker() {
		// Runtime permissions start at API 23, the first level above LOLLIPOP_MR1, so older
		// versions open the picker directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
				&& (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_OK);
		} else {
			pic();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CAMERA_OK) {
			// An empty grantResults counts as denied; otherwise every permission must be granted.
			boolean granted = grantResults.length > 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			if (granted) {
				pic();
			} else {
				ToastUtils.show(this, "缺少相关权限暂时无法进行一下操作!", Toast.LENGTH_LONG);
			}
		}
	}

	private void pic() {
		Intent intent = new Intent(this, PhotoPickerActivity.class);
		intent.putExtra("is_show_camera", true);
		intent.putExtra("select_mode", 1);
		// Asks only for the slots left: with one photo already chosen, max_num is 2.
		intent.putExtra("max_num", MAX_PHOTO - mList.size());
		startActivityForResult(intent, TAKE_PIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PIC && resultCode == RESULT_OK && data != null) {
			List<String> photo = data.getStringArrayListExtra("picker_result");
			if (photo != null) {
				// Stops at MAX_PHOTO even if the picker returns more paths.
				for (int i = 0; i < photo.size() && mList.size() < MAX_PHOTO; i++) {
					mList.add(photo.get(i));
				}
				showPhotos();
			}
		}
	}

	// 图片排在加号前面，点图片去掉它，满三张隐藏加号
	private void showPhotos() {
		// Removes every child except the last one, the add button. Thumbnails are then inserted at
		// index i so they stay in front of it.
		mPhotoLayout.removeViews(0, mPhotoLayout.getChildCount() - 1);
		// 70dp in pixels: a density of 3 gives 210 px and a right margin of 30 px.
		int size = (int) (70 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mList.size(); i++) {
			final String path = mList.get(i);
			ImageView img = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 7;
			img.setLayoutParams(lp);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage("file://" + path, img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the first entry with this path and rebuilds the row, which shows the
					// add button again.
					mList.remove(path);
					showPhotos();
				}
			});
			mPhotoLayout.addView(img, i);
		}
		mAddImg.setVisibility(mList.size() < MAX_PHOTO ? View.VISIBLE : View.GONE);
	}

	private void commitData() {
		// The cast truncates: a rating of 2.5 sends 2, and 0.5 becomes 0 and is rejected below.
		int star = (int) mRatingBar.getRating();
		String comment = mCommentEdit.getText().toString().trim();
		if (star <= 0) {
			Toast.makeText(this, "请选择评分", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addFormDataPart("user_id", SharedPreferencesMgr.getString("id", ""));
		params.addFormDataPart("token", SharedPreferencesMgr.getString("token", ""));
		params.addFormDataPart("m_id", maintainId);// 维修订单id
		params.addFormDataPart("star", String.valueOf(star));// 星级 1-5
		params.addFormDataPart("comment", comment);// 评价内容
		for (int i = 0; i < mList.size(); i++) {
			// Each photo goes as its own file part, images[0], images[1] and so on, in the order
			// picked.
			params.addFormDataPart("images[" + i + "]", new File(mList.get(i)));
		}
		pd.show();
		HttpRequest.post("http://admin.app.example/api/Maintenancecomment/comment_add", params, new JsonHttpRequestCallback() {

			@Override
			protected void onSuccess(JSONObject jsonObject) {
				pd.dismiss();
				// fastjson returns null for a missing key, and TextUtils.isEmpty treats null as
				// empty.
				String msg = jsonObject.getString("msg");
				// Calling equals on the literal also handles a missing status.
				if ("success".equals(jsonObject.getString("status"))) {
					Toast.makeText(EvaluateActivity.this, TextUtils.isEmpty(msg) ? "评价成功" : msg, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(EvaluateActivity.this, TextUtils.isEmpty(msg) ? "评价失败" : msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onFailure(int errorCode, String msg) {
				pd.dismiss();
				// Every transport failure shows the same message, and the form stays filled so the
				// user can retry.
				Toast.makeText(EvaluateActivity.this, "网络连接异常，请稍候重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
