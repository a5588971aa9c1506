/*
 * Shows four bill categories, and each one opens BillRecordActivity with a type code from "1" to
 * "4" and a title.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import jin.example.migj.R;
import jin.example.migj.activity.news.bill.BillRecordActivity;

public class BillHistoryActivity extends Activity implements View.OnClickListener {
	/**
	 * All four rows share this activity's onClick. The view id alone decides the extras.
	 */
	private RelativeLayout mRoomLayout, mRepaireLayout, mDepositLayout, mHydropowerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billhistory);
		initView();
	}
	public void initView() {
		mRoomLayout = (RelativeLayout) findViewById(R.id.roomLayout);
		mRepaireLayout = (RelativeLayout) findViewById(R.id.repaireLayout);
		mDepositLayout = (RelativeLayout) findViewById(R.id.depositLayout);
		mHydropowerLayout = (RelativeLayout) findViewById(R.id.hydropowerLayout);
		mRoomLayout.setOnClickListener(this);
		mRepaireLayout.setOnClickListener(this);
		mDepositLayout.setOnClickListener(this);
		mHydropowerLayout.setOnClickListener(this);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the id is checked, so an unmatched view would start
		// BillRecordActivity without any extras.
		Intent intent = new Intent(this, BillRecordActivity.class);
		switch (v.getId()) {
		case R.id.roomLayout:
			intent.putExtra("type", "1");
			intent.putExtra("title", "房租账单");
			break;
		case R.id.repaireLayout:
			intent.putExtra("type", "2");
			intent.putExtra("title", "维修账单");
			break;
		case R.id.hydropowerLayout:
			intent.putExtra("type", "3");
			intent.putExtra("title", "水电账单");
			break;
		case R.id.depositLayout:
			intent.putExtra("type", "4");
			intent.putExtra("title", "押金账单");
			break;

		default:
			break;
		}
		// Starts the record screen and keeps this one in the back stack, since finish is called
		// only from onBack.
		startActivity(intent);
	}

}
