/*
 * A dialog with the dialog_roomcode layout. Clicks on back and re_next both go to the listener
 * with the clicked view, and the dialog stays open until the caller dismisses it.
 */
package jin.example.migj.whilte;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jin.example.migj.R;

/**
 * 输入套间码的对话框，取消(back)和确定(re_next)交给LeaveMyDialogListener，
 * 调用者从roomcode读输入的套间码
 */
public class MyDialog extends Dialog implements View.OnClickListener {

    /**
     * Static and set in onCreate, so it points to the most recently created dialog's field and is
     * null until one has been created.
     */
    public static EditText roomcode;
    private LeaveMyDialogListener listener;

    public interface LeaveMyDialogListener {
        void DialogonClick(View v);
    }

    public MyDialog(Context context, int theme, LeaveMyDialogListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_roomcode);
        roomcode = (EditText) findViewById(R.id.roomcode);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.re_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.DialogonClick(v);
    }
}
