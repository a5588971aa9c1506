/*
 * Base screen for pages shown in a WebView: onCreate sets the shared layout, and initView
 * configures the WebView, installs ViewClient and then calls the subclass's loadData to load
 * content. The back key and the onBack button step back through the WebView history first and
 * close the activity only when no earlier page is left.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jin.example.migj.R;

public abstract class BaseWebViewActivity extends Activity {

    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int TAKE_PICTURE = 2;
    public static final int CROP_PICTURE = 3;
    public String photoSavePath;
    public String uuid;
    protected WebView mWebview;
    public TextView  mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        mWebview = (WebView) findViewById(R.id.webview);
        mTitle = (TextView) findViewById(R.id.title);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // Pages are always fetched from the network, never from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        mWebview.setVerticalScrollBarEnabled(false);
        mWebview.setHorizontalScrollBarEnabled(false);
        mWebview.setWebViewClient(new ViewClient());
        loadData();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning true consumes the key so the activity is not finished while history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBack(View v) {
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            finish();
        }
    }


    /**
     * Called at the end of initView, after mWebview and mTitle are bound, so subclasses may use
     * both.
     */
    public abstract void loadData();

    /**
     * 网页加载
     */
    class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The title shown is that of the page being left, since the new URL has not loaded
            // yet.
            mTitle.setText(view.getTitle());
            view.loadUrl(url);
            return true;
        }
    }

}
