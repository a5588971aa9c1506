/*
 * Shows a full-screen pager of pictures from a string list passed in the intent, opening at a
 * given position. Each page is a PictrueFragment built from one list entry, and onBack simply
 * closes the activity.
 */
package jin.example.migj.activity.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.news.fragment.PictrueFragment;
import jin.example.migj.util.HackyViewPager;

public class ShowBigPictrues extends FragmentActivity {
	private List<String> mList;
	private ViewPagerAdapter adapter;
	private HackyViewPager viewPager;
	private String mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_pictrue);
		if(getIntent().hasExtra("list")){
			mList = (List<String>) getIntent().getSerializableExtra("list");
		}
		if(getIntent().hasExtra("position")){
			mPosition = getIntent().getStringExtra("position");
		}
		initViewPager();
	}
	
	private void initViewPager(){
		viewPager = (HackyViewPager) findViewById(R.id.viewPager_show_bigPic);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// The position extra must be a decimal string; if it is absent, mPosition stays null and
		// parseInt throws NumberFormatException.
		int currentPosition = Integer.parseInt(mPosition);
		viewPager.setCurrentItem(currentPosition);
	}
	
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * A new fragment is built per page; the state adapter may drop pages that scroll away and
		 * call this again for them.
		 */
		@Override
		public Fragment getItem(int position) {
			String pictrue = mList.get(position);
			return new PictrueFragment(pictrue);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

	}
	
	public void onBack(View view){
		finish();
	}
}
