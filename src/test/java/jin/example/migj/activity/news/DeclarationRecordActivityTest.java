/*
 * Tests the current-orders list and holds list helpers that the history test reuses. openList
 * builds a screen and polls until its ListView has a given row count and the backend has seen a
 * request. row renders one adapter row and joins the chosen TextViews with " | ". tapRow clicks a
 * position and returns the activity intent it started. The tests cover a tenant with five orders,
 * a tenant with none who sees the empty view bill_one, and replies that are unreadable or carry no
 * list.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class DeclarationRecordActivityTest extends BackendCase {

    /** Opens a list screen and waits for its rows (or its reply). */
    static <T extends Activity> T openList(Class<T> screen, final int rows) throws Exception {
        final T activity = Robolectric.buildActivity(screen).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.repairedListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed. For rows == 0 the count already matches before any
                // reply, so the request check keeps the wait from ending before the screen has
                // asked the backend.
                return list.getAdapter().getCount() == rows && backend.requests().size() > 0;
            }
        });
        return activity;
    }

    /** The texts of a row: name, day[, order number]. */
    static String row(Activity activity, int position, int... ids) {
        ListView list = (ListView) activity.findViewById(R.id.repairedListView);
        // Passing null as the convertView asks the adapter for a new row view instead of a
        // recycled one, so the texts come from the data at that position.
        View view = list.getAdapter().getView(position, null, list);
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // The separator goes in only before the second and later texts. For example, ids
            // {name, day} give "name | day".
            texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) view.findViewById(id)).getText());
        }
        return texts.toString();
    }

    static Intent tapRow(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.repairedListView)).performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void currentOrdersAreListedAndOpenTheirDetail() throws Exception {
        signIn();
        DeclarationRecordActivity activity = openList(DeclarationRecordActivity.class, 5);
        int[] texts = {R.id.repairedNameText, R.id.repairedDayText, R.id.orderNumberText};
        assertEquals("洗衣机维修 | 2026-12-12 09:00-11:00 | WX20261211035", row(activity, 0, texts));
        assertEquals("空调维修 | 2026-12-10 09:00-11:00 | WX20261208031", row(activity, 4, texts));
        // The empty view bill_one stays hidden while there are rows.
        assertEquals(View.GONE, activity.findViewById(R.id.bill_one).getVisibility());

        // Unlike the history list, this list opens DeclarationDetailActivity and passes the order
        // as "maintainId".
        Intent detail = tapRow(activity, 3); // 已完成未评价：详情里可评价
        assertEquals(DeclarationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("32", detail.getStringExtra("maintainId"));
        // rightImg in the header leads from current orders to the history list.
        activity.findViewById(R.id.rightImg).performClick();
        assertEquals(DeclarationHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTenantWithoutOrdersSeesTheEmptyView() throws Exception {
        // Signs in as user 2 by writing the saved id and token directly, instead of calling
        // signIn. The backend has no orders for this tenant.
        SharedPreferencesMgr.setString("id", "2");
        SharedPreferencesMgr.setString("token", "tk2e5f6g7h");
        final DeclarationRecordActivity activity = openList(DeclarationRecordActivity.class, 0);
        // With zero rows, the screen must show bill_one rather than an empty list.
        waitForShown(activity, R.id.bill_one);
    }

    @Test
    public void aBrokenReplyShowsTheEmptyViewOneWithoutAListEndsNothing() throws Exception {
        signIn();
        // The broken reply answers only the first load, so the later open sees the second queued
        // reply.
        backend.replyOnce("/api/Newmaintenance/malfunction_order", BROKEN);
        final DeclarationRecordActivity activity = Robolectric.buildActivity(DeclarationRecordActivity.class).setup().get();
        waitForShown(activity, R.id.bill_one);
        // A reply with a status but no list must not end the app either.
        backend.replyOnce("/api/Newmaintenance/malfunction_order", "{\"status\":\"success\"}");
        assertEquals("[]", crashesOpening(DeclarationRecordActivity.class));
    }
}
