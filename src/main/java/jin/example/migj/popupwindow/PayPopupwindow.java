/*
 * Builds a popup from the pop_pay layout that is as wide as the screen and as tall as its content,
 * offering payment methods. The caller fills the list through getListView and handles the cancel
 * button through the listener passed in.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 支付的时候点击支付方式的弹出选择
 */
public class PayPopupwindow extends PopupWindow {
    private View mMenuView;
    private ListView mPayListView;
    private TextView mCancleBtn;
    public PayPopupwindow(Activity context, OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_pay, null);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // The window is focusable and uses adjust-resize, so it takes input focus and is resized
        // when the soft keyboard appears.
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPayListView= (ListView) mMenuView.findViewById(R.id.payListView);
        mCancleBtn= (TextView) mMenuView.findViewById(R.id.cancleBtn);
        //取消事件
        mCancleBtn.setOnClickListener(listener);
    }
    /**
     * Returns the list so the caller can set its adapter and item click handling.
     */
    public ListView getListView() {
        return this.mPayListView;
    }
}
