/*
 * Builds a full-screen popup from the pop_rename layout with a text field, a title and two
 * buttons. The caller passes one listener for the negative and positive buttons, sets the title
 * and starting text with setFileName and setContent, and reads the entered name with getContent.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 重命名的弹出窗口
 */
public class ReNamePopupwindow extends PopupWindow {
    private View mMenuView;
    private EditText mFileName;//输入名称的输入框
    private Button negativeButton;//取消按钮
    private Button positiveButton;//确定按钮
    private TextView mTitle;
    public ReNamePopupwindow(Activity context, OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_rename, null);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Focus is needed so the EditText can receive keyboard input. Adjust-resize makes the
        // window shrink when the soft keyboard opens.
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mFileName= (EditText) mMenuView.findViewById(R.id.fileName);
        negativeButton= (Button) mMenuView.findViewById(R.id.negativeButton);
        positiveButton= (Button) mMenuView.findViewById(R.id.positiveButton);
        mTitle= (TextView) mMenuView.findViewById(R.id.title);

        //取消事件
        negativeButton.setOnClickListener(listener);
        positiveButton.setOnClickListener(listener);//确定事件

    }

    /**
     * Returns the current text as a String. It is an empty string when nothing was typed; no
     * trimming is done.
     */
    public String getContent(){
        return mFileName.getText().toString();
    }
    /**
     * Gives direct access to the field, for example to move the cursor or show the keyboard.
     */
    public EditText getEdit(){
        return mFileName;
    }
    public void setContent(String name){
        mFileName.setText(name);
    }
    /**
     * Despite its name, this sets the title text view, not the input field.
     */
    public void setFileName(String message) {
        mTitle.setText(message);
    }
}
