/*
 * Shows the new-user guide by loading the URL saved under "novice" in shared preferences into the
 * inherited web view.
 */
package jin.example.migj.activity.news;

import jin.example.migj.http.SharedPreferencesMgr;

/**
 * 我 -> 新手引导
 *
 */
public class GuideActivity extends BaseWebViewActivity {

    @Override
    public void loadData() {
        mTitle.setText("新手引导");

        // 加载新手指引链接
        String url = SharedPreferencesMgr.getString("novice", "");
        mWebview.loadUrl(url);

    }

}
