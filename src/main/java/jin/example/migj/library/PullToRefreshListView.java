/*
 * Wraps a ListView in the pull-to-refresh container and allows a pull only when the list is empty
 * or its first row sits fully at the top padding.
 */
package jin.example.migj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView，getRefreshableView()取得里面的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's XML attributes are passed on, so list styling given for the outer view also
        // applies to this ListView.
        ListView lv = new ListView(context, attrs);
        // 布局里的id留给外层
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView lv = getRefreshableView();
        if (lv.getCount() == 0) {
            return true;
        }
        if (lv.getFirstVisiblePosition() == 0) {
            View first = lv.getChildAt(0);
            // A first child at or below the top padding means the list cannot scroll further up; a
            // null child, before layout, also counts as ready.
            return first == null || first.getTop() >= lv.getPaddingTop();
        }
        return false;
    }
}
