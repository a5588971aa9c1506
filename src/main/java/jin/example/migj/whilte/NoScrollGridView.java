/*
 * Adds nothing to MyGridView, so it measures all rows the same way; only the class name differs.
 */
package jin.example.migj.whilte;

import android.content.Context;
import android.util.AttributeSet;

import jin.example.migj.view.MyGridView;

/**
 * 放在ScrollView里的GridView，同 MyGridView（ArgreeActivity 用这个名字）
 */
public class NoScrollGridView extends MyGridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
