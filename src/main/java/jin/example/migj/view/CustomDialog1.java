/*
 * Holds only a Builder that inherits CustomDialog.Builder unchanged, so create() returns an
 * ordinary CustomDialog.
 */
package jin.example.migj.view;

import android.content.Context;

/**
 * 退出、取消订单等确认对话框，用Builder创建（同CustomDialog）
 */
public class CustomDialog1 {

    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
