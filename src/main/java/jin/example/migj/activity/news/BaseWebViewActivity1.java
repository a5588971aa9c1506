/*
 * Abstract base screen that shows web content in the WebView from activity_webview1 and shares a
 * link to WeChat. onCreate calls initView. initView configures the WebView, sends link clicks
 * through ViewClient, calls the subclass's loadData, and then registers the WeChat API and builds
 * the share popup. ViewClient keeps the latest page title in mPageTitle, and wechatShare puts it
 * in the message. The shared link itself comes from the "url" preference, not from the WebView.
 * The back key and onBack walk back through WebView history before leaving, and the window is
 * dimmed while the share popup is open.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.popupwindow.SharePopupWindow;

public abstract class BaseWebViewActivity1 extends Activity {
	/**
	 * Created in initView. Subclasses load their content into it from loadData.
	 */
	protected WebView mWebview;
	public TextView mTitle;
	private SharePopupWindow mSharePopupWindow;
	private IWXAPI wxApi;
	private String mPageTitle;
	public String photoSavePath;// 保存头像图片路径
	public String uuid;
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int TAKE_PICTURE = 2, CROP_PICTURE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview1);
		super.onCreate(savedInstanceState);

		initView();
	}

	/**
	 * initView calls this after the WebView and its clients are set up but before wxApi and
	 * mSharePopupWindow are created, so at that point an implementation cannot use sharing.
	 */
	public abstract void loadData();

	public void initView() {
		mWebview = (WebView) this.findViewById(R.id.webview);
		mTitle = (TextView) this.findViewById(R.id.title);
		final WebSettings webSettings = mWebview.getSettings();
		// 是否支持JavaScript脚本 true为支持
		webSettings.setJavaScriptEnabled(true);
		// 支持缩放控件
		webSettings.setBuiltInZoomControls(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置WebView适应手机屏幕
		webSettings.setUseWideViewPort(true);
		// Used with the wide viewport, this makes pages open zoomed out to the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		mWebview.setVerticalScrollBarEnabled(false);
		mWebview.setHorizontalScrollBarEnabled(false);
		// ViewClient is a WebChromeClient, so here it only receives title callbacks. Its
		// shouldOverrideUrlLoading is reached only through the WebViewClient below.
		mWebview.setWebChromeClient(new ViewClient());
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each navigation gets a new ViewClient. It loads the URL in this same WebView and
				// returns true, so the link never leaves the app.
				return new ViewClient().shouldOverrideUrlLoading(view, url);
			}
		});
		loadData();

		// 通过factory和appid生成一个api实例，用于发送消息到微信
		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");

		// 将应用注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		mSharePopupWindow = new SharePopupWindow(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// weixf shares with flag 0 and weixq with flag 1. cancle only dismisses the popup,
				// and the dismiss listener then restores the window opacity.
				switch (v.getId()) {
				case R.id.weixf:
					wechatShare(0);
					break;
				case R.id.weixq:
					wechatShare(1);
					break;
				case R.id.cancle:
					mSharePopupWindow.dismiss();
					break;

				default:
					break;
				}
			}

		});
		mSharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.7 alpha set in onShare. It runs on every dismiss, including from
				// onBack.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only when there is history. Otherwise the default Activity handling
		// takes over, and that finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {

			mWebview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onBack(View v) {
		// History is checked first, so if the popup is open and a previous page exists, this goes
		// back a page and leaves the popup showing.
		if (mWebview.canGoBack()) {
			mWebview.goBack();

		} else if (mSharePopupWindow.isShowing()) {
			mSharePopupWindow.dismiss();
		} else {
			finish();
		}
	}

	public void onShare(View v) {

		mSharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the whole window to 70% while the popup is visible.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 微信分享
	 * 
	 * @param flag
	 *            0：分享到好友会话，1：分享到好友朋友圈
	 */
	private void wechatShare(int flag) {
		// Falls back to an empty link when no "url" has been saved. The current WebView page is
		// not used.
		String url = SharedPreferencesMgr.getString("url","");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Flag 0 sends to a chat with the fixed platform name as title. Any other flag sends to
		// the timeline with the two fields swapped. mPageTitle stays null until the first page title
		// arrives.
		if (flag == 0) {
			msg.title = "示例租房平台";
			msg.description = mPageTitle;

		} else {
			msg.title = mPageTitle;
			msg.description = "示例租房平台";
		}
		Bitmap thumb = BitmapFactory
				.decodeResource(getResources(), R.mipmap.ic_launcher);
		// Drawing onto white makes any transparent pixels of the launcher icon appear white in the
		// thumbnail.
		Bitmap bitmap = drawableBitmapOnWhiteBg(this, thumb);
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request id, so two shares in the same
		// millisecond would carry the same id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// 吊起微信界面
		wxApi.sendReq(req);
	}

	/**
	 * 把图片画在白色背景上
	 */
	public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap bitmap) {
		// Makes a new ARGB_8888 bitmap the same size as the source, fills it white and draws the
		// source at the origin so its alpha blends onto white. The source bitmap is left
		// unchanged.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(context.getResources()
				.getColor(android.R.color.white));
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		return newBitmap;
	}

	/**
	 * Also does the title bookkeeping for the WebViewClient's link handling.
	 */
	class ViewClient extends WebChromeClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// getTitle still returns the title of the page being left, because the new URL has not
			// loaded yet.
			mTitle.setText(view.getTitle());
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Overwritten on every title callback, so sharing always uses the most recently
			// received title.
			mPageTitle = title;
		}

	}

}
