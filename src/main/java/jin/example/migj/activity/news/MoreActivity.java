/*
 * Runs a settings-style screen whose rows open other activities, sign the user out, or start
 * binding a suite by code. The suite row checks stored profile flags and then either prompts the
 * user to complete their profile or slides up a bottom popup. Choosing manual input there opens a
 * MyDialog, whose button clicks come back through DialogonClick. A valid code is posted
 * asynchronously, and the decrypted reply becomes message 222 or 211 for the handler. The fields
 * roomconde, tip and dialog must be set before the handler reads them.
 */
package jin.example.migj.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.R;
import jin.example.migj.activity.BindingRoomActivity;
import jin.example.migj.activity.LoginActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.UpdatePwdActivity;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.CustomDialog1;
import jin.example.migj.view.PayDialog;
import jin.example.migj.whilte.MyDialog;

public class MoreActivity extends Activity implements View.OnClickListener,MyDialog.LeaveMyDialogListener{
	private RelativeLayout mSuiteLayout;
	private RelativeLayout mModifyLayout;
	private RelativeLayout mFirmwareLayout;
	private RelativeLayout mRouterLayout;
	private Button mSignOutBtn;
	private LinearLayout mBack;
	private RelativeLayout mRestartLayout, guideLayout;
	/**
	 * roomconde holds the code validated in DialogonClick, which handler case 222 forwards as
	 * "bindingCode"; tip is written by the network callback just before message 211 so the handler
	 * can toast it.
	 */
	private String roomconde,tip;
	/**
	 * Assigned only when the popup's input option is tapped; DialogonClick and handler case 222
	 * both dismiss it, so they rely on that having happened first.
	 */
	private MyDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initView();
	}

	public void initView() {
		mSuiteLayout = (RelativeLayout) findViewById(R.id.suiteLayout);
		mModifyLayout = (RelativeLayout) findViewById(R.id.modifyLayout);
		mFirmwareLayout = (RelativeLayout) findViewById(R.id.firmwareLayout);
		mRouterLayout = (RelativeLayout) findViewById(R.id.routerLayout);
		mSignOutBtn = (Button) findViewById(R.id.signOutBtn);
		mBack = (LinearLayout) findViewById(R.id.upd_back);
		mRestartLayout = (RelativeLayout) findViewById(R.id.restartLayout);
		guideLayout = (RelativeLayout) findViewById(R.id.guideLayout);

		mSuiteLayout.setOnClickListener(this);
		mModifyLayout.setOnClickListener(this);
		mFirmwareLayout.setOnClickListener(this);
		mRouterLayout.setOnClickListener(this);
		mSignOutBtn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mRestartLayout.setOnClickListener(this);
		guideLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.suiteLayout:
			// Only a stored "complete" of "3" counts as a finished profile; any other value,
			// including the missing default "", shows the completion prompt instead.
			if (SharedPreferencesMgr.getString("complete", "").equals("3")) {
                if (SharedPreferencesMgr.getString("username_building", "").equals("1")) {
                    // The popup shows itself from its constructor, so the instance is not kept;
                    // passing this activity as listener routes MyDialog clicks to DialogonClick.
                    new PopupWindows(v, this);
                } else {
                    // When username_building is not "1", only the MainActivity flag is reset and
                    // nothing is shown.
                    MainActivity.isOther = false;
                }
            } else {
				dialog();
			}
			break;
		case R.id.modifyLayout:
			intent = new Intent(MoreActivity.this, UpdatePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.routerLayout:
			startActivity(new Intent(MoreActivity.this, RouterActivity.class));
			break;
		case R.id.restartLayout:
			startActivity(new Intent(MoreActivity.this, RouterActivity.class));
			break;
		case R.id.guideLayout:
			startActivity(new Intent(MoreActivity.this, GuideActivity.class));
			break;
		// Logging out happens only from the confirm button; cancel just closes the dialog.
		case R.id.signOutBtn: {
			CustomDialog1.Builder builder = new CustomDialog1.Builder(MoreActivity.this);
			builder.setMessage("确定要退出吗？");
			builder.setTitle("提醒");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loginOut();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
			break;
		case R.id.upd_back:
			finish();
			break;
		}
	}

	// 退出登录,修改SharedPreferences的值
	private void loginOut() {
		// Clears the stored login flags, binding and id, then opens LoginActivity; finish removes
		// this screen so going back does not return to it.
		SharedPreferencesMgr.setInt("IsLogin", 0);
		SharedPreferencesMgr.setString("loginType", "0");
		SharedPreferencesMgr.setString("binding", "");
		SharedPreferencesMgr.setString("id", "");
		startActivity(new Intent(MoreActivity.this, LoginActivity.class));
		finish();
	}

	@Override
	public void DialogonClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			dialog.dismiss();
			break;
		case R.id.re_next:
			// Reads the text from MyDialog's static roomcode field, so it reflects whichever
			// dialog instance last set it.
			roomconde = MyDialog.roomcode.getText().toString().trim();
			// Empty is checked before length, and any code of 6 or more characters is posted:
			// "12345" shows the invalid toast, "123456" is submitted. There is no upper bound or
			// character check here.
			if (roomconde.equals("")) {
				Toast.makeText(this, "套间码不能为空", Toast.LENGTH_SHORT).show();
			} else if (roomconde.length() < 6) {
				Toast.makeText(this, "套间码不合法", Toast.LENGTH_SHORT).show();
			} else {
				postRoome(roomconde);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views even when the network callback runs elsewhere; 222 means accepted and 211 means
	 * rejected.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 222:
				// Closes the input dialog before opening the binding screen with the code that was
				// just submitted.
				dialog.dismiss();
				MoreActivity.this.startActivity(new Intent(MoreActivity.this, BindingRoomActivity.class).putExtra(
						"bindingCode", roomconde));
				break;
			case 211:
				Toast.makeText(MoreActivity.this, tip, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};


	// 提示，需要先完善个人信息
	public void dialog() {
		// Confirming opens PersonMageActivity and resets MainActivity.isOther; cancel only
		// dismisses.
		PayDialog.Builder builder = new PayDialog.Builder(MoreActivity.this);
		builder.setMessage("请先完善个人信息");
		builder.setTitle("提示");
		builder.setPositiveButton("去完善", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(MoreActivity.this, PersonMageActivity.class));
				MainActivity.isOther = false;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/*********************************************************************************************************************************************
	 * 从屏幕底部向上弹出弹框，选择扫码或输入套间码
	 * *************************************************************************************************************************************/
	public class PopupWindows extends PopupWindow {

		/**
		 * Constructing the popup displays it immediately at the bottom of mParent, dims the
		 * activity to half opacity, and restores full opacity when it is dismissed.
		 */
		@SuppressLint("InflateParams")
		public PopupWindows(View mParent, final MyDialog.LeaveMyDialogListener dialogListener) {
			View view = View.inflate(MoreActivity.this, R.layout.item_homepage_popuwindows, null);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setBackgroundDrawable(new BitmapDrawable());
			// A non-null background, combined with focus and outside-touch, lets a tap outside the
			// popup or the back key close it.
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			// 设置SelectPicPopupWindow的View
			this.setContentView(view);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			this.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
			this.update();
			// 实例化一个ColorDrawable颜色为透明
			ColorDrawable dw = new ColorDrawable(0000000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			backgroundAlpha(MoreActivity.this, 0.5F); // 0.0-1.0
			this.setOnDismissListener(new PopupWindow.OnDismissListener() {
				 @Override
				 public void onDismiss() {
				 backgroundAlpha(MoreActivity.this, 1F); }
				 });

			TextView tvSao = (TextView) view.findViewById(R.id.item_popupwindows_sao);
			TextView tvInput = (TextView) view.findViewById(R.id.item_popupwindows_input);
			TextView tvCancle = (TextView) view.findViewById(R.id.item_popupwindows_cancelhome);
			// The scan option only resets the MainActivity flag and closes the popup; no scanning
			// is started here.
			tvSao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.isOther = false;
					dismiss();
				}
			});

			tvInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is stored in the field so DialogonClick and the handler can later
					// dismiss it; the popup closes after the dialog is shown.
					dialog = new MyDialog(MoreActivity.this, R.style.Dialog, dialogListener);
					dialog.show();
					dismiss();
				}
			});
			tvCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Changes the alpha of the whole activity window. FLAG_DIM_BEHIND is added on every call and
	 * never cleared, so restoring only sets the alpha back to 1.
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
	
	// 提交套间码
	public void postRoome(String crrentPieceCode) {
		// Without a network connection, the user gets a toast and nothing is sent.
		if (!Network.checkNetWork(this)) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {
			// Builds a form body from the stored id and the code without URL-encoding either
			// value, so an empty stored id is sent as "id=".
			String postData = "id=" + SharedPreferencesMgr.getString("id", "") + "&" + "code=" + crrentPieceCode;
			try {
				HttpUtils.doPostAsyn("https://api.example/tenant.php/home/rent/code_data", postData, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						String json = null;
						try {
							AESCrypt aes = new AESCrypt();
							// If decryption throws, json stays null and the null check below sends
							// no message, so the user sees no feedback.
							json = aes.decrypt(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						// A null or empty reply sends nothing; the literal text "null" means the
						// code was rejected (211 with tip set); any other non-empty reply counts
						// as success (222).
						if (json != null && !json.equals("")) {
							if (json.equals("null")) {
								tip = "套间码不合法";
								msg.what = 211;
							} else {
								msg.what = 222;
							}
							// Routing through the handler keeps the toast and activity launch on
							// the main thread.
							handler.sendMessage(msg);
						}
					}
				});
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
