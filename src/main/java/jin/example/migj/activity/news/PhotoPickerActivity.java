/*
 * Lets the user pick images from the device or take a photo. loadPhotos fills mPhotoList once,
 * newest first, before the adapter is attached. The grid shows a camera cell at position 0 and the
 * photos shifted by one. Taps toggle paths in mSelectList, which both the check marks and the
 * commit label read. The activity finishes through returnResult, either with the selection on
 * commit or with the single camera shot from onActivityResult.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.util.PhotoUtilsAbove23;

/**
 * 相册选图：手机里的图片按时间倒序排列。
 * 可多选（最多 max_num 张，点“完成”返回）；第一格拍照，拍到的照片直接返回。
 * 返回 RESULT_OK，picker_result 为图片文件路径列表。
 */
public class PhotoPickerActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 3;// 与 PhotoUtilsAbove23 一致

	private LinearLayout mBackLayout;
	private TextView mCommitText;
	private GridView mPhotoGridview;
	private PhotoAdapter mAdapter;

	/**
	 * Upper bound on mSelectList's size, taken from the max_num extra, or 9 when it is absent;
	 * also shown as the denominator of the commit label.
	 */
	private int mMaxNum;
	/**
	 * Grid position p shows mPhotoList.get(p - 1), because position 0 is the camera cell.
	 */
	private ArrayList<String> mPhotoList = new ArrayList<String>();// 全部图片路径
	private ArrayList<String> mSelectList = new ArrayList<String>();// 选中的路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photopicker);
		GjApplication.getInstance().addActivity(this);

		mMaxNum = getIntent().getIntExtra("max_num", 9);

		mBackLayout = (LinearLayout) findViewById(R.id.picker_back);
		mCommitText = (TextView) findViewById(R.id.commitText);
		mPhotoGridview = (GridView) findViewById(R.id.photoGridview);
		mBackLayout.setOnClickListener(this);
		mCommitText.setOnClickListener(this);
		// showCount runs before the adapter exists because it only reads mSelectList and mMaxNum;
		// with nothing selected and no extra the label reads 完成(0/9).
		showCount();

		// Photos must be loaded before the adapter is set, so the first layout already has the
		// right count.
		loadPhotos();
		mAdapter = new PhotoAdapter();
		mPhotoGridview.setAdapter(mAdapter);
		mPhotoGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera cell and its item is null; tapping it hands off to the
				// camera, and the result comes back through onActivityResult.
				if (position == 0) {
					PhotoUtilsAbove23.openCamera(PhotoPickerActivity.this);
					return;
				}
				String path = (String) mAdapter.getItem(position);
				// Tapping a selected photo always deselects it, even at the limit. A new photo is
				// added only while fewer than mMaxNum are selected, so with 9 allowed the tenth
				// tap shows the toast and changes nothing.
				if (mSelectList.contains(path)) {
					mSelectList.remove(path);
				} else if (mSelectList.size() >= mMaxNum) {
					Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + mMaxNum + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					mSelectList.add(path);
				}
				// The label and the check marks both read mSelectList, so both refresh after every
				// tap, including a refused one.
				showCount();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取手机里的图片路径，最新的在前
	 */
	private void loadPhotos() {
		// Only the DATA column (the file path) is requested, sorted by DATE_ADDED newest first, so
		// cursor column 0 is that path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves mPhotoList empty, and the grid then holds only the camera cell.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a path are skipped, so list indices do not follow cursor rows.
				if (path != null) {
					mPhotoList.add(path);
				}
			}
		} finally {
			// Closed in finally so that an exception while reading still releases the cursor.
			cursor.close();
		}
	}

	private void showCount() {
		mCommitText.setText("完成(" + mSelectList.size() + "/" + mMaxNum + ")");
	}

	/**
	 * Shared exit for both the multi-select commit and the camera shot: sets RESULT_OK with the
	 * list under picker_result and finishes.
	 */
	private void returnResult(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra("picker_result", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picker_back:
			finish();
			break;
		case R.id.commitText:
			// Committing with nothing selected keeps the picker open; otherwise the live selection
			// list is returned in the order the photos were tapped.
			if (mSelectList.isEmpty()) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			} else {
				returnResult(mSelectList);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled camera, leaves the picker open with the current
		// selection intact; a null file from PhotoUtilsAbove23 does the same.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			File file = PhotoUtilsAbove23.getPhotoFile();
			if (file != null) {// 拍到的照片作为唯一结果
				ArrayList<String> one = new ArrayList<String>();
				one.add(file.getAbsolutePath());
				returnResult(one);
			}
		}
	}

	// 图片格子：拍照格在最前，其余是图片，选中的打勾
	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera, so zero photos still gives a count of 1.
			return mPhotoList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Shifts by one: position 3 maps to mPhotoList index 2, the third-newest image.
			return position == 0 ? null : mPhotoList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoPickerActivity.this).inflate(R.layout.item_photopicker, parent, false);
			}
			ImageView photoImg = (ImageView) convertView.findViewById(R.id.photoImg);
			ImageView checkImg = (ImageView) convertView.findViewById(R.id.checkImg);
			String path = (String) getItem(position);
			if (path == null) {// 拍照
				// A recycled cell may still have a pending load for a photo; cancelling it stops
				// that image from replacing the camera icon later.
				ImageLoader.getInstance().cancelDisplayTask(photoImg);
				photoImg.setImageResource(R.mipmap.photograph);
				checkImg.setVisibility(View.GONE);
			} else {
				// ImageLoader is given a URI, so the raw file path gets the file scheme prefix.
				ImageLoader.getInstance().displayImage("file://" + path, photoImg);
				checkImg.setVisibility(View.VISIBLE);
				// The check mark is set on every bind because recycled cells keep the previous
				// state.
				checkImg.setImageResource(mSelectList.contains(path) ? R.mipmap.checked : R.mipmap.unchecked);
			}
			return convertView;
		}
	}
}
