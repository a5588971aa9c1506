/*
 * Builds a popup from the pop_sex layout that is as wide as the screen and as tall as its content,
 * with two check boxes and cancel and confirm buttons. The buttons share the caller's listener.
 * Each box's change listener unchecks the other, so at most one stays checked. A release above
 * pop_layout dismisses the window.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import jin.example.migj.R;

public class SexPopupwindow extends PopupWindow {
    private View mMenuView;
    private CheckBox mBoyText;
    private CheckBox mGirlText;
    private TextView mCancelText;
    private TextView mPositiveButton;
    public SexPopupwindow(Activity context, OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_sex, null);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景
         this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // If pop_layout's top is at 120 px, a release at y = 80 dismisses the window and a
                // release at y = 300 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y<height) {
                        dismiss();
                    }
                }
                // All touches reaching the root are consumed.
                return true;
            }
        });
        mBoyText= (CheckBox) mMenuView.findViewById(R.id.edit_boy);
        mGirlText= (CheckBox) mMenuView.findViewById(R.id.edit_gril);
        mCancelText= (TextView) mMenuView.findViewById(R.id.negativeButton);
        mPositiveButton= (TextView) mMenuView.findViewById(R.id.positiveButton);
        mCancelText.setOnClickListener(listener);
        mPositiveButton.setOnClickListener(listener);
        // 两个选项互斥，选中一个时取消另一个
        mGirlText.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads the box's own state rather than the b flag, which holds the same value.
                // For example, if the boy box is checked and the user checks the girl box, this
                // handler unchecks the boy box. The boy box's handler then fires but finds it
                // unchecked and does nothing, so the pair never loops.
                if (mGirlText.isChecked()) {
                    mBoyText.setChecked(false);
                }

            }
        });
        mBoyText.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mBoyText.isChecked()) {
                    mGirlText.setChecked(false);
                }
            }
        });
    }
    /**
     * The caller reads the choice from these boxes. Both can be unchecked, so neither being
     * checked must be handled.
     */
    public CheckBox getBoy() {

        return mBoyText;
    }
    public CheckBox getGilr() {

        return mGirlText;
    }

}
