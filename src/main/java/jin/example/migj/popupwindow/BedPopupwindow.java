/*
 * Builds a full-screen popup with a transparent background from the pop_bed layout, for
 * controlling a bed. The constructor inflates the layout, keeps each child view in a field, and
 * gives the open, wait, off, close, check-network and not-device views one shared click listener,
 * so the caller must tell them apart by the clicked view's id. After that the caller drives the
 * window through setters that only change text or visibility, and reads the seek bar and search
 * icon through getters. A release above pop_layout dismisses the window.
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
import android.widget.SeekBar;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 床的弹出框
 */
public class BedPopupwindow extends PopupWindow {
    private View mMenuView;
    private ImageView openImg;//打开
    private ImageView waitImg;//等待
    private ImageView offImg;//关闭
    private SeekBar mSeekBar;//拖拽进度条
    private TextView mShowTime;//显示夹角
    private ImageView mCloseImg;//关闭
    private ImageView mCnotfifiImg;//  网络
    private ImageView mCnotfifiImg2;//  网络
    private LinearLayout mNetWorkLayout;
    private LinearLayout mBedLayout;
    private LinearLayout mDeviceLayout;
    private ImageView mCheckNetWork;
    private ImageView mNotDevice;
    private TextView mHintText;
    private ImageView mSearchImg;
    public BedPopupwindow(Activity context, OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_bed, null);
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

                // pop_layout's top edge, in the root view's coordinates, marks where the panel
                // begins, and a release above it counts as a tap on the empty area. For example,
                // with the top at 400 px, releasing at y = 250 dismisses the window and releasing
                // at y = 500 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y<height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root, including releases
                // inside the panel.
                return true;
            }
        });
        openImg= (ImageView) mMenuView.findViewById(R.id.openImg);
        waitImg= (ImageView) mMenuView.findViewById(R.id.waitImg);
        offImg= (ImageView) mMenuView.findViewById(R.id.offImg);
        mSeekBar= (SeekBar) mMenuView.findViewById(R.id.pb);
        mShowTime= (TextView) mMenuView.findViewById(R.id.showTime);
        mCloseImg= (ImageView) mMenuView.findViewById(R.id.closeImg);
        mCnotfifiImg= (ImageView) mMenuView.findViewById(R.id.cnotfifiImg);
        mCnotfifiImg2= (ImageView) mMenuView.findViewById(R.id.cnotfifiImg2);
        mNetWorkLayout= (LinearLayout) mMenuView.findViewById(R.id.netWorkLayout);
        mBedLayout= (LinearLayout) mMenuView.findViewById(R.id.bedLayout);
        mDeviceLayout= (LinearLayout) mMenuView.findViewById(R.id.deviceLayout);
        mCheckNetWork= (ImageView) mMenuView.findViewById(R.id.checkNetWork);
        mNotDevice= (ImageView) mMenuView.findViewById(R.id.notDevice);
        mHintText= (TextView) mMenuView.findViewById(R.id.hintText);
        mSearchImg = (ImageView) mMenuView.findViewById(R.id.searchImg);

        openImg.setOnClickListener(listener);
        waitImg.setOnClickListener(listener);
        offImg.setOnClickListener(listener);
        mCloseImg.setOnClickListener(listener);
        mCheckNetWork.setOnClickListener(listener);
        mNotDevice.setOnClickListener(listener);
    }

    /**
     * Exposes the seek bar so the caller can attach its own change listener; this class never
     * reads its progress.
     */
    public SeekBar getDrag() {
        return mSeekBar;
    }

    public void setTime(String num) {
        this.mShowTime.setText(num);
    }
    /**
     * Each visibility setter passes View.VISIBLE, INVISIBLE or GONE straight to its view.
     */
    public void setCnotfifiImg(int num) {
        this.mCnotfifiImg.setVisibility(num);
    }
    public void setCnotfifiImg2(int num) {
        this.mCnotfifiImg2.setVisibility(num);
    }
    public void setNetWorkLayout(int num) {
        this.mNetWorkLayout.setVisibility(num);
    }
    public void setBedLayout(int num) {
        this.mBedLayout.setVisibility(num);
    }
    public void setDeviceLayout(int num) {
        this.mDeviceLayout.setVisibility(num);
    }
    public void setHintText(String num) {
        this.mHintText.setText(num);
    }
    public ImageView getBedSearchImg() {
        return this.mSearchImg;
    }

    /**
     * On API 24 and above, the constructor's MATCH_PARENT height is replaced by the space left
     * below the anchor. For example, a 1920 px display with the anchor's visible bottom at 300
     * gives 1620. The new height is never reset, so it also applies to later shows.
     */
    @Override
    public void showAsDropDown(View anchor) {
        // API 24及以上按锚点下方剩余的屏幕高度设置弹出窗体的高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            // Fills rect with the anchor's visible bounds in screen coordinates, so rect.bottom is
            // measured from the top of the display.
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
