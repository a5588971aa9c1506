/*
 * Shows a web page in a WebView, with the address read from a preference, and opens every link
 * tapped inside it in a separate activity instead of navigating in place. loadData is called on
 * view creation, on resume and when the fragment is shown. It reloads only when the stored address
 * is non-empty and differs from the one already loaded. Subclasses swap mUrlKey and mWebActivity
 * to reuse the whole flow.
 */
package jin.example.migj.activity.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jin.example.migj.R;
import jin.example.migj.activity.news.DynamicWebViewActivity;
import jin.example.migj.http.SharedPreferencesMgr;

/**
 * 活动tab：网页显示MainActivity取到的活动页（偏好 activity），页面里的链接在DynamicWebViewActivity打开
 */
public class DynamicFrament extends BackHandledFragment {
    // 页面地址的偏好键、打开链接的界面；HousFragment换成自己的
    protected String mUrlKey = "activity";
    protected Class<?> mWebActivity = DynamicWebViewActivity.class;

    private WebView mWebview;
    private String mUrl;// 已加载的地址

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebview = (WebView) view.findViewById(R.id.webview);
        // 是否支持JavaScript脚本 true为支持
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点页面里的链接不在这里跳转，打开详情界面；详情页分享的是偏好 url
                SharedPreferencesMgr.setString("url", url);
                Intent intent = new Intent(getActivity(), mWebActivity);
                intent.putExtra("url", url);
                startActivity(intent);
                // Returning true stops the WebView from loading the link itself.
                return true;
            }
        });
        // Each view gets a new WebView, so the remembered address is cleared to force a load even
        // when the preference is unchanged.
        mUrl = null;
        loadData();
        return view;
    }

    /**
     * 地址可能在tab建好以后才取到（MainActivity.getUrl），有了或变了就加载
     */
    private void loadData() {
        String url = SharedPreferencesMgr.getString(mUrlKey, "");
        if (!url.equals("") && !url.equals(mUrl)) {
            mUrl = url;
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadData();
        }
    }

    @Override
    public boolean onBackPressed() {
        // 隐藏着时（别的tab显示）不处理
        if (!isHidden() && mWebview.canGoBack()) {
            mWebview.goBack();// 返回网页的上一页
            return true;
        }
        return false;
    }
}
