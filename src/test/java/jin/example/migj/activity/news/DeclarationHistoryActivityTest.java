/*
 * Tests the past-orders list against the test backend. After signing in, it opens
 * DeclarationHistoryActivity through the list helpers in DeclarationRecordActivityTest and checks
 * the name and day texts of both rows. It also checks that tapping a row starts
 * RepairDetailActivity with that order's "mid". A second test feeds a reply that cannot be read
 * and one that lacks a list, and expects the screen to open with crashesOpening giving "[]".
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class DeclarationHistoryActivityTest extends BackendCase {

    @Test
    public void pastOrdersAreListedAndOpenTheFinishedDetail() throws Exception {
        signIn();
        // Returns only once the adapter holds exactly two rows and the backend has received at
        // least one request.
        DeclarationHistoryActivity activity = DeclarationRecordActivityTest.openList(DeclarationHistoryActivity.class, 2);
        int[] texts = {R.id.repairedNameText, R.id.repairedDayText};
        assertEquals("马桶堵塞 | 2026-10-26 14:00-16:00", DeclarationRecordActivityTest.row(activity, 0, texts));
        assertEquals("水管维修 | 2026-11-20 14:00-16:00", DeclarationRecordActivityTest.row(activity, 1, texts));
        // Position 1 is the second order; its detail intent must carry mid "32".
        Intent detail = DeclarationRecordActivityTest.tapRow(activity, 1);
        assertEquals(RepairDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("32", detail.getStringExtra("mid"));
    }

    @Test
    public void aBrokenReplyOrOneWithoutAListDoesNotEndTheApp() throws Exception {
        signIn();
        // Each reply is queued with replyOnce, so it answers only the next request to that path.
        // Passing the reply as the assertion message names the failing case.
        for (String reply : new String[] {BROKEN, "{\"status\":\"success\"}"}) {
            backend.replyOnce("/api/Newmaintenance/malfunction_order", reply);
            assertEquals(reply, "[]", crashesOpening(DeclarationHistoryActivity.class));
        }
    }
}
