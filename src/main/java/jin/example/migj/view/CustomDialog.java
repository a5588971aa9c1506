/*
 * Builds a dialog with a title, a message and two buttons from the dialog_custom layout and the
 * R.style.Dialog theme. The Builder only collects texts and listeners. create() sets the layout,
 * fills the views and wraps each button so it calls the matching listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The constructor is private, so the Builder is the only way
 * to get an instance.
 */
package jin.example.migj.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 提示对话框（标题、内容、确定、取消），用Builder创建
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every setter returns the same Builder, so calls chain. Nothing is read until create(), and
     * the last value set for a field wins.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The button text and its listener are stored together, and create() applies both.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        // 按钮点击交给调用者的监听，由调用者关闭对话框
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            dialog.setContentView(R.layout.dialog_custom); // 按窗口的内容区加载，布局的宽度保留
            // The views are looked up from the window's decor view, which holds the content set
            // just above, so setContentView must come first.
            View layout = dialog.getWindow().getDecorView();
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            Button positiveButton = (Button) layout.findViewById(R.id.dialog_positive);
            positiveButton.setText(positiveButtonText);
            // The click hands the caller the dialog itself, so the listener can dismiss it or read
            // from it.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            Button negativeButton = (Button) layout.findViewById(R.id.dialog_negative);
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
