/*
 * Web page screen that loads the "url" extra into the inherited mWebview, and clears the window's
 * views before finishing.
 */
package jin.example.migj.activity.news;

import android.view.ViewGroup;

public class DynamicWebViewActivity extends BaseWebViewActivity2 {


    @Override
    public void loadData() {
        if (getIntent().hasExtra("url")) {
            String url = getIntent().getStringExtra("url");
            mWebview.loadUrl(url);
        }

    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
