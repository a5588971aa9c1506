/*
 * Web screen that opens the URL passed in its "url" extra and empties its window's view tree when
 * finishing.
 */
package jin.example.migj.activity.news;

import android.view.ViewGroup;

public class HouseWebViewActivity extends BaseWebViewActivity1 {
	@Override
	public void loadData() {
		if (getIntent().hasExtra("url")) {
			String url= getIntent().getStringExtra("url");
			mWebview.loadUrl(url);
		}
	}
	@Override
	public void finish() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
}
