/*
 * Abstract base screen that hosts a WebView from activity_webview2 and shares a link to WeChat.
 * onCreate calls initView. initView sets up the WebView, sends link clicks through ViewClient,
 * calls the subclass's loadData, and then registers the WeChat API and builds the share popup.
 * ViewClient stores the latest page title in mPageTitle, and wechatShare puts it in the message.
 * The link comes from the "url" preference, not from the loaded page. The back key and onBack go
 * back through WebView history before leaving, and onShare dims the window until the popup is
 * dismissed.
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

public abstract class BaseWebViewActivity2 extends Activity {
	/**
	 * Created in initView, then filled by the subclass in loadData.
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
		setContentView(R.layout.activity_webview2);
		super.onCreate(savedInstanceState);

		initView();
	}

	/**
	 * Runs inside initView before wxApi and mSharePopupWindow exist, so an implementation cannot
	 * trigger sharing yet.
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
		// Together with the wide viewport, this shows pages zoomed out to fit the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		mWebview.setVerticalScrollBarEnabled(false);
		mWebview.setHorizontalScrollBarEnabled(false);
		// As a WebChromeClient, ViewClient receives title updates. Its shouldOverrideUrlLoading
		// runs only through the WebViewClient below.
		mWebview.setWebChromeClient(new ViewClient());
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Creates a new ViewClient for each link. It loads the URL in this WebView and
				// returns true, so no other app handles the link.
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

				// weixf shares with flag 0 and weixq with flag 1. cancle only dismisses, and the
				// dismiss listener brings back full opacity.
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
				// Reverses the 0.7 alpha set in onShare. It runs on any dismiss, including the one
				// from onBack.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without history the default handling runs, and for an Activity that finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {

			mWebview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onBack(View v) {
		// WebView history takes priority, so with the popup showing and a previous page available,
		// this only goes back a page.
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
		// Keeps the window at 70% opacity while the popup shows.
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
		// An empty link is used when no "url" has been stored. This does not depend on what the
		// WebView shows.
		String url = SharedPreferencesMgr.getString("url","");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// With flag 0 the fixed platform name is the title and the page title is the description.
		// Timeline sharing reverses them. mPageTitle is null before any title has been received.
		if (flag == 0) {
			msg.title = "示例租房平台";
			msg.description = mPageTitle;

		} else {
			msg.title = mPageTitle;
			msg.description = "示例租房平台";
		}
		Bitmap thumb = BitmapFactory
				.decodeResource(getResources(), R.mipmap.ic_launcher);
		// Transparent pixels of the launcher icon end up white in the thumbnail.
		Bitmap bitmap = drawableBitmapOnWhiteBg(this, thumb);
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The request id is the current time in milliseconds, so ids repeat only when two shares
		// fall in the same millisecond.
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
		// The new ARGB_8888 bitmap matches the source size. It is filled white, then the source is
		// drawn at the origin so its transparent areas show white. The source is not modified.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(context.getResources()
				.getColor(android.R.color.white));
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		return newBitmap;
	}

	/**
	 * Also handles title display for the WebViewClient's link interception.
	 */
	class ViewClient extends WebChromeClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shows the title of the page being left, because the new URL has not loaded when
			// getTitle is read.
			mTitle.setText(view.getTitle());
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Only the latest title is kept, and wechatShare reads it at share time.
			mPageTitle = title;
		}

	}

}
