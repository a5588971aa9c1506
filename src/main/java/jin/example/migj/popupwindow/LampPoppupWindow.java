/*
 * Builds a full-screen popup with a transparent background from the pop_lamp layout, listing lamp
 * devices in a ListView. The constructor inflates the layout, stores its child views, and gives
 * the close image, the pop_layout panel, the cover and the network and device images one shared
 * click listener. The caller fills the list through getListView and switches between the lamp
 * list, cover, Wi-Fi and device panels with visibility setters. Unlike the bed and conditioner
 * windows, it has no touch handler for dismissing; taps on the cover and panel go to the caller
 * instead.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 灯设备的集合
 */
public class LampPoppupWindow extends PopupWindow {
    private View mMenuView;
    private ImageView mCloseImg;
    private ListView mLampList;
    private TextView mNumberText;
    private LinearLayout mCover;
    private LinearLayout mpopLayout;
    private RelativeLayout mLampLayout;
    private ImageView mCnotfifiImg;
    private ImageView mCnotfifiImg2;
    private LinearLayout mWifiLayout;
    private LinearLayout mDeviceLayout;
    private ImageView mCheckNetWork;
    private ImageView mNotDevice;
    private TextView mHintText;
    private ImageView mSearchImg;

    public LampPoppupWindow(Activity context, OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_lamp, null);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Makes the window focusable, so it takes input focus from the activity while shown.
        this.setFocusable(true);

        mCloseImg= (ImageView) mMenuView.findViewById(R.id.closeImg);
        mLampList= (ListView) mMenuView.findViewById(R.id.lampList);
        mNumberText= (TextView) mMenuView.findViewById(R.id.numberText);
        mCover= (LinearLayout) mMenuView.findViewById(R.id.cover);
        mpopLayout= (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        mLampLayout= (RelativeLayout) mMenuView.findViewById(R.id.lampLayout);
        mCnotfifiImg= (ImageView) mMenuView.findViewById(R.id.cnotfifiImg);
        mCnotfifiImg2= (ImageView) mMenuView.findViewById(R.id.cnotfifiImg2);
        mWifiLayout= (LinearLayout) mMenuView.findViewById(R.id.wifiLayout);
        mDeviceLayout= (LinearLayout) mMenuView.findViewById(R.id.deviceLayout);
        mCheckNetWork= (ImageView) mMenuView.findViewById(R.id.checkNetWork);
        mNotDevice= (ImageView) mMenuView.findViewById(R.id.notDevice);
        mHintText= (TextView) mMenuView.findViewById(R.id.hintText);
        mSearchImg = (ImageView) mMenuView.findViewById(R.id.searchImg);

        mCloseImg.setOnClickListener(listener);
        // The panel itself is clickable through the shared listener, so a tap on any part of
        // pop_layout not taken by a child view reaches the caller.
        mpopLayout.setOnClickListener(listener);
        mCover.setOnClickListener(listener);
        mCheckNetWork.setOnClickListener(listener);
        mNotDevice.setOnClickListener(listener);
    }
    /**
     * Returns the list so the caller can set its adapter and item listener; this class never fills
     * it.
     */
    public ListView getListView() {
        return this.mLampList;
    }
    public void setNumberText(String num) {
        this.mNumberText.setText(num);
    }
    /**
     * Shows or hides the cover layout using View.VISIBLE, INVISIBLE or GONE.
     */
    public void setCove(int num) {
        this.mCover.setVisibility(num);
    }
    public void setLayoutVisibility(int num) {
        this.mLampLayout.setVisibility(num);
    }
    public void setCnotfifiImg(int num) {
        this.mCnotfifiImg.setVisibility(num);
    }
    public void setCnotfifiImg2(int num) {
        this.mCnotfifiImg2.setVisibility(num);
    }
    public void setWifiLayout(int num) {
        this.mWifiLayout.setVisibility(num);
    }
    public void setDeviceLayout(int num) {
        this.mDeviceLayout.setVisibility(num);
    }
    public void setHintText(String num) {
        this.mHintText.setText(num);
    }
    public ImageView getLampSearchImg() {
        return this.mSearchImg;
    }

    /**
     * On API 24 and above, the height is set to the screen height minus the anchor's visible
     * bottom. For example, 1920 minus 250 gives 1670 px. The value persists for later shows.
     */
    @Override
    public void showAsDropDown(View anchor) {
        // API 24及以上按锚点下方剩余的屏幕高度设置弹出窗体的高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
