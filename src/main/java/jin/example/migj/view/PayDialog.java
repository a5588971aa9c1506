/*
 * Holds only a Builder that inherits CustomDialog.Builder unchanged, so create() returns an
 * ordinary CustomDialog.
 */
package jin.example.migj.view;

import android.content.Context;

/**
 * 去设置、去完善等引导对话框，用Builder创建（同CustomDialog）
 */
public class PayDialog {

    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
