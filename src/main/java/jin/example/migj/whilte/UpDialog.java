/*
 * A dialog with the dialog_update layout whose sure and close buttons both pass the clicked view
 * to the listener. The dialog does not dismiss itself.
 */
package jin.example.migj.whilte;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 版本更新提示框：text显示更新说明，立即更新(up_dialog_sure)和以后再说(up_dialog_close)
 * 交给UpDialogListener；强制更新时调用者隐藏back（以后再说）
 */
public class UpDialog extends Dialog implements View.OnClickListener {

    /**
     * Static and assigned in onCreate, so it refers to the latest created dialog's text view and
     * is null before that.
     */
    public static TextView text;
    /**
     * Public so the caller can hide it; null until onCreate has run.
     */
    public View back;
    private UpDialogListener listener;

    public interface UpDialogListener {
        void DialogonClick(View v);
    }

    public UpDialog(Context context, int theme, UpDialogListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        text = (TextView) findViewById(R.id.up_dialog_text);
        back = findViewById(R.id.up_dialog_close);
        back.setOnClickListener(this);
        findViewById(R.id.up_dialog_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.DialogonClick(v);
    }
}
