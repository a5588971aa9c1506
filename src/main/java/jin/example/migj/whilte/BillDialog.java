/*
 * A dialog with the dialog_bill layout whose back and re_next views both pass the clicked view to
 * the listener, which tells them apart by id. The dialog never dismisses itself.
 */
package jin.example.migj.whilte;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import jin.example.migj.R;

/**
 * 申请线下支付的确认框，取消(back)和确定(re_next)交给BillDialogListener
 */
public class BillDialog extends Dialog implements View.OnClickListener {

    private BillDialogListener listener;

    public interface BillDialogListener {
        void DialogonClick(View v);
    }

    public BillDialog(Context context, int theme, BillDialogListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bill);
        // These lookups need the layout set just above, and they run once, when the dialog is
        // first created.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.re_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.DialogonClick(v);
    }
}
