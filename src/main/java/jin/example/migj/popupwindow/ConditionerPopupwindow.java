/*
 * Builds a full-screen popup with a transparent background from the pop_conditioner layout, for an
 * air conditioner. The constructor inflates the layout, stores each child view, and gives fifteen
 * of them one shared click listener: the control images, the conditioner layout, the check-network
 * and not-device images, and the two text views. The caller therefore tells clicks apart by view
 * id. Mode, temperature and wind text are pushed in as strings, and the status panels are shown or
 * hidden through visibility setters. Some layouts and text views are also handed out directly.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 空调的弹出窗口
 */
public class ConditionerPopupwindow extends PopupWindow {
    /**
     * Root of the inflated layout. Every other view field is looked up inside it, and the touch
     * handler reads pop_layout's position from it.
     */
    private View mMenuView;
    private ImageView mCloseImg;
    private ImageView mClose;
    private ImageView mReduceImg;
    private ImageView mAddImg;
    private ImageView mModeImg;
    private ImageView mUpImg;
    private ImageView mLeftImg;
    private ImageView mDscreenImg;
    private ImageView mSpeedImg;
    private ImageView mFixedImg;
    private TextView mModeText;//状态文字展示：制热制冷除湿等
    private TextView mCentigradetv;//设置温度
    private TextView mWindText;//风速文字展示：自动低风中风高风
    private LinearLayout mConditionerLayout;
    private ImageView mCnotfifiImg;
    private ImageView mCnotfifiImg2;
    private ImageView mCheckNetWork;
    private LinearLayout mWifiLayout;
    private LinearLayout mDeviceLayout;
    private ImageView mNotDevice;
    private TextView mHintText;
    private TextView mControlText;
    private TextView mAirText;
    private ImageView mSearchImg;
    private LinearLayout mBrandLayout;

    public ConditionerPopupwindow(Activity context, OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_conditioner, null);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout's top in the root's coordinates splits the window. If that top is at
                // 350 px, a release at y = 200 dismisses the window and a release at y = 600
                // leaves it open.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y<height) {
                        dismiss();
                    }
                }
                // Always returns true, so the root consumes every touch that reaches it, including
                // those inside the panel.
                return true;
            }
        });
       mCloseImg= (ImageView) mMenuView.findViewById(R.id.closeImg);
        mClose=(ImageView) mMenuView.findViewById(R.id.close);
        mReduceImg=(ImageView) mMenuView.findViewById(R.id.reduceImg);
        mAddImg= (ImageView) mMenuView.findViewById(R.id.addImg);
        mModeImg= (ImageView) mMenuView.findViewById(R.id.modeImg);
        mUpImg= (ImageView) mMenuView.findViewById(R.id.upImg);
        mLeftImg= (ImageView) mMenuView.findViewById(R.id.leftImg);
        mDscreenImg= (ImageView) mMenuView.findViewById(R.id.dscreenImg);
        mSpeedImg= (ImageView) mMenuView.findViewById(R.id.speedImg);
        mFixedImg= (ImageView) mMenuView.findViewById(R.id.fixedImg);
        mModeText= (TextView) mMenuView.findViewById(R.id.modeText);
        mCentigradetv= (TextView) mMenuView.findViewById(R.id.centigradetv);
        mWindText= (TextView) mMenuView.findViewById(R.id.windText);
        mConditionerLayout= (LinearLayout) mMenuView.findViewById(R.id.conditionerLayout);
        mCnotfifiImg= (ImageView) mMenuView.findViewById(R.id.cnotfifiImg);
        mCnotfifiImg2= (ImageView) mMenuView.findViewById(R.id.cnotfifiImg2);
        mCheckNetWork= (ImageView) mMenuView.findViewById(R.id.checkNetWork);//检查网络
        mWifiLayout= (LinearLayout) mMenuView.findViewById(R.id.wifiLayout);
        mDeviceLayout= (LinearLayout) mMenuView.findViewById(R.id.deviceLayout);
        mNotDevice= (ImageView) mMenuView.findViewById(R.id.notDevice);
        mHintText= (TextView) mMenuView.findViewById(R.id.hintText);
        mControlText= (TextView) mMenuView.findViewById(R.id.controlText);
        mAirText= (TextView) mMenuView.findViewById(R.id.airText);
        mSearchImg = (ImageView) mMenuView.findViewById(R.id.searchImg);
        mBrandLayout = (LinearLayout) mMenuView.findViewById(R.id.brandLayout);


        // All of these share one listener, including the conditioner layout and the control and
        // air text views, so a tap anywhere on them reaches the caller.
        mCloseImg.setOnClickListener(listener);
        mClose.setOnClickListener(listener);
        mReduceImg.setOnClickListener(listener);
        mAddImg.setOnClickListener(listener);
        mModeImg.setOnClickListener(listener);
        mUpImg.setOnClickListener(listener);
        mLeftImg.setOnClickListener(listener);
        mDscreenImg.setOnClickListener(listener);
        mSpeedImg.setOnClickListener(listener);
        mFixedImg.setOnClickListener(listener);
        mConditionerLayout.setOnClickListener(listener);
        mCheckNetWork.setOnClickListener(listener);
        mNotDevice.setOnClickListener(listener);
        mControlText.setOnClickListener(listener);
        mAirText.setOnClickListener(listener);
    }

    /**
     * The three text setters show whatever string the caller passes. No mode, temperature or wind
     * value is checked or formatted here.
     */
    public void setMode(String num) {
        this.mModeText.setText(num);
    }
    public void setTemperature(String num) {
        this.mCentigradetv.setText(num);
    }
    public void setWind(String num) {
        this.mWindText.setText(num);
    }
    /**
     * Returns the same layout that is wired to the shared listener, so the caller can change its
     * visibility or contents directly.
     */
    public LinearLayout getConditionerLayout() {
        return this.mConditionerLayout;
    }
    public LinearLayout getBrandLayout() {
        return this.mBrandLayout;
    }
    /**
     * The visibility setters expect View.VISIBLE, INVISIBLE or GONE and pass the value through
     * unchanged.
     */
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
    /**
     * On API 24 and above, the height becomes the display height minus the anchor's visible
     * bottom. For example, 2000 px minus 280 gives 1720. Below API 24 the MATCH_PARENT height from
     * the constructor stays. The height is not reset after showing.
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

    /**
     * These text views also report clicks through the shared listener; the getters let the caller
     * restyle or relabel them.
     */
    public TextView getControlText() {
        return this.mControlText;
    }
    public TextView getAirText() {
        return this.mAirText;
    }
    public ImageView getConSearchImg() {
        return this.mSearchImg;
    }
}
