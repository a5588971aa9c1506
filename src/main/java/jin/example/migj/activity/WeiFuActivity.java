/*
 * Hosts a tabbed screen that swaps fragments inside one container and has back and add controls.
 * showFragment builds one transaction that first hides every fragment already created, then shows
 * the chosen one or creates it and adds it under a fixed tag. As a result each fragment is made
 * once, and later tab changes only toggle visibility. onCreate looks those tags up before inview()
 * runs, so after a recreation the restored fragments are reused rather than added a second time.
 * onClick switches the fragment and then repaints the tab indicators, label colors, title and add
 * icon.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jin.example.migj.R;
import jin.example.migj.activity.fragment.PastDueFragment;
import jin.example.migj.activity.fragment.PersonnelCompileFragment;
import jin.example.migj.activity.fragment.PersonnelManagementFragment;

public class WeiFuActivity extends Activity implements View.OnClickListener{

	LinearLayout ll_account_number;
	LinearLayout ll_shortcut;
	LinearLayout bill_back;

	ImageView imageview_add;
	View view_one;
	View view_two;
	TextView tv_account_number;
	TextView tv_shortcut;
	TextView txt_head_title;

	PersonnelManagementFragment personnelManagementFragment; // 人员管理
	PastDueFragment pastDueFragment; // 过期名单
	PersonnelCompileFragment personnelCompileFragment; // 人员编制
	
	/**
	 * Index last passed to showFragment, matching the cases of its switch (0, 1 or 2).
	 */
	int currentFlagment = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weifu_management);
		// After a recreation the fragment manager has put the fragments back under their tags.
		personnelManagementFragment = (PersonnelManagementFragment) getFragmentManager().findFragmentByTag("personnelManagementFragment");
		pastDueFragment = (PastDueFragment) getFragmentManager().findFragmentByTag("pastDueFragment");
		personnelCompileFragment = (PersonnelCompileFragment) getFragmentManager().findFragmentByTag("personnelCompileFragment");
		inview();
	}

	/**
	 * showFragment(0) can run before the views are looked up because it touches only fragments;
	 * the paint calls below then mark the first tab as active to match it.
	 */
	public void inview(){
		showFragment(0);
		ll_account_number = (LinearLayout) findViewById(R.id.ll_account_number);
		ll_shortcut = (LinearLayout) findViewById(R.id.ll_shortcut);
		bill_back = (LinearLayout) findViewById(R.id.bill_back);
		view_one =  findViewById(R.id.view_one);
		view_two =  findViewById(R.id.view_two);
		tv_account_number = (TextView) findViewById(R.id.tv_account_number);
		tv_shortcut = (TextView) findViewById(R.id.tv_shortcut);
		imageview_add = (ImageView) findViewById(R.id.imageview_add);
		txt_head_title = (TextView) findViewById(R.id.txt_head_title);
		ll_account_number.setOnClickListener(this);
		ll_shortcut.setOnClickListener(this);
		bill_back.setOnClickListener(this);
		imageview_add.setOnClickListener(this);
		view_one.setBackgroundColor(Color.parseColor("#FFC356"));
		view_two.setBackgroundColor(Color.parseColor("#FFFFFF"));
		tv_account_number.setTextColor(Color.parseColor("#000000"));
		tv_shortcut.setTextColor(Color.parseColor("#D8D8D8"));
	}

	public void showFragment(int show) {
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Because every existing fragment is hidden first, only the one shown or added below stays
		// visible; a value outside 0 to 2 leaves all of them hidden.
		hideFragments(transaction);
		switch (show) {
		case 0:
			if(personnelManagementFragment!=null){
				transaction.show(personnelManagementFragment);
			}else{
				personnelManagementFragment = new PersonnelManagementFragment();
				// This tag is the string onCreate searches for after a recreation, so the two must
				// stay identical or a second copy would be added.
				transaction.add(R.id.containert, personnelManagementFragment,"personnelManagementFragment");
			}
			break;
		case 1:
			if(pastDueFragment!=null){
				transaction.show(pastDueFragment);
			}else{
				pastDueFragment = new PastDueFragment();
				transaction.add(R.id.containert, pastDueFragment,"pastDueFragment");
			}
			break;
		case 2:
			if(personnelCompileFragment!=null){
				transaction.show(personnelCompileFragment);
			}else{
				personnelCompileFragment = new PersonnelCompileFragment();
				transaction.add(R.id.containert, personnelCompileFragment,"personnelCompileFragment");
			}
			break;
		}
		// commit() schedules the transaction instead of running it at once, while currentFlagment
		// is updated immediately.
		transaction.commit();
		currentFlagment = show;
	}
	
	
	public void hideFragments(FragmentTransaction transaction){
		if(personnelManagementFragment!=null){
			transaction.hide(personnelManagementFragment);
		}
		if(pastDueFragment!=null){
			transaction.hide(pastDueFragment);
		}
		if(personnelCompileFragment!=null){
			transaction.hide(personnelCompileFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account_number:
			showFragment(0);
			// Each tab repaints both indicators and both labels, so the result does not depend on
			// which tab was active before.
			view_one.setBackgroundColor(Color.parseColor("#FFC356"));
			view_two.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv_account_number.setTextColor(Color.parseColor("#000000"));
			tv_shortcut.setTextColor(Color.parseColor("#D8D8D8"));
			txt_head_title.setText("人员管理");
			imageview_add.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_shortcut:
			showFragment(1);
			view_one.setBackgroundColor(Color.parseColor("#FFFFFF"));
			view_two.setBackgroundColor(Color.parseColor("#FFC356"));
			tv_account_number.setTextColor(Color.parseColor("#D8D8D8"));
			tv_shortcut.setTextColor(Color.parseColor("#000000"));
			txt_head_title.setText("过期名单");
			// The add icon, which opens PersonnelAddActivity, is hidden on the second tab and
			// shown again when the first tab is chosen.
			imageview_add.setVisibility(View.GONE);
			break;
		case R.id.bill_back:
			finish();
			break;
		case R.id.imageview_add:
			startActivity(new Intent(this, PersonnelAddActivity.class));
			break;
		}
	}
}
