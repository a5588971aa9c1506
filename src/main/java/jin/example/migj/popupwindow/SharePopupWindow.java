/*
 * Builds a popup from the pop_share layout that is as wide as the screen and as tall as its
 * content, with two share options and a cancel button. All three share the caller's click
 * listener, so the caller tells them apart by view id. A release above pop_layout dismisses the
 * window.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import jin.example.migj.R;

public class SharePopupWindow extends PopupWindow {
    private View mMenuView;
    private TextView weixf;
    private TextView weixq;
    private TextView cancle;
    public SharePopupWindow(Activity context, OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_share, null);
            // 设置弹出窗体的View
        this.setContentView(mMenuView);
            // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The window is focusable, so it takes input focus from the activity while shown.
        this.setFocusable(true);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout's top in root coordinates marks the panel's edge. With the top at 150
                // px, a release at y = 90 dismisses the window and one at y = 200 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y<height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        weixf= (TextView) mMenuView.findViewById(R.id.weixf);
        weixq= (TextView) mMenuView.findViewById(R.id.weixq);
        cancle= (TextView) mMenuView.findViewById(R.id.cancle);
        weixf.setOnClickListener(listener);
        weixq.setOnClickListener(listener);
        cancle.setOnClickListener(listener);
    }
}
