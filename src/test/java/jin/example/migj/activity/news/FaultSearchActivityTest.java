/*
 * Tests FaultSearchActivity, which searches bills of the kind given in the "type" extra. search()
 * signs in, types the query and clicks search_clear, which sends the query to
 * /api/Accountbill/client_search. Matching bills fill repairedListView and are read through the
 * BillCase row helpers. No match hides the list and shows hintText. After a search the same button
 * reads "取消", and clicking it with no results finishes the screen.
 */
package jin.example.migj.activity.news;

import static jin.example.migj.activity.news.bill.BillCase.row;
import static jin.example.migj.activity.news.bill.BillCase.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.news.bill.HydropowerHistoryActivity;

/** Searching one kind of bills by text. */
@RunWith(RobolectricTestRunner.class)
public class FaultSearchActivityTest extends BackendCase {

    /**
     * Signs in before building the screen, so the search request carries a tenant.
     */
    private FaultSearchActivity search(String type, String query) {
        signIn();
        FaultSearchActivity activity = Robolectric.buildActivity(FaultSearchActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        ((EditText) activity.findViewById(R.id.query)).setText(query);
        // Clicking the button with text in the query field is what starts the search.
        activity.findViewById(R.id.search_clear).performClick();
        return activity;
    }

    @Test
    public void matchingBillsAreListedAndOpen() throws Exception {
        FaultSearchActivity activity = search("3", "月亮");
        ListView list = (ListView) activity.findViewById(R.id.repairedListView);
        // For type "3", the query "月亮" matches exactly one bill.
        waitForRows(list, 1);
        assertEquals("￥ 130", text(row(list, 0), R.id.bill_money));
        assertEquals("已支付", text(row(list, 0), R.id.pay_style));
        assertEquals(View.GONE, activity.findViewById(R.id.hintText).getVisibility());
        // Once results are shown, the button's label changes to "取消".
        assertEquals("取消", text(activity, R.id.search_clear));
        row(list, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HydropowerHistoryActivity.class.getName(), started.getComponent().getClassName());
        // The row opens the bill history and passes the bill as "order_id" "1004".
        assertEquals("1004", started.getStringExtra("order_id"));
        ((EditText) activity.findViewById(R.id.query)).setText("无此账单");
        activity.findViewById(R.id.search_clear).performClick();
        waitForShown(activity, R.id.hintText);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void noMatchShowsTheHint() throws Exception {
        // The same text with type "1" finds nothing, but the request is still sent.
        final FaultSearchActivity activity = search("1", "月亮");
        waitForShown(activity, R.id.hintText);
        assertTrue(backend.requests().contains("/api/Accountbill/client_search"));
        // With nothing to search, the button closes the screen.
        activity.findViewById(R.id.search_clear).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrokenReplyEndsTheSpinnerWithTheHint() throws Exception {
        // An unreadable reply must still close the progress dialog and fall back to the hint.
        backend.replyOnce("/api/Accountbill/client_search", BROKEN);
        final FaultSearchActivity activity = search("3", "月亮");
        waitForShown(activity, R.id.hintText);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
