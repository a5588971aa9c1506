/*
 * Tests the visitor-approval flow. ApprovalActivity shows either pending requests or decided ones
 * depending on its "title" extra, and ApprovalInfoActivity, started from a tapped row, shows its
 * agree and refuse buttons only for a pending request. decide opens the single seeded request,
 * taps a button, waits for the toast and the "/api/jh/approve" request, then reloads the pending
 * list until it is empty. The tests then open the record list to check row order and the state
 * image. Other cases cover a second decision on an already decided request and a failed reload.
 */
package jin.example.migj.activity.news;

import static jin.example.migj.activity.news.HouseActivityTest.rows;
import static jin.example.migj.activity.news.HouseActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

/** Visitor requests: ApprovalActivity lists them and their records, ApprovalInfoActivity decides one. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalActivityTest extends BackendCase {

    /**
     * These two "title" values select which list ApprovalActivity loads and shows.
     */
    private static final String REQUESTS = "来访申请列表";
    private static final String RECORDS = "来访申请列表记录";

    private static ApprovalActivity list(String title) {
        return Robolectric.buildActivity(ApprovalActivity.class, new Intent().putExtra("title", title)).setup().get();
    }

    /** Opens the first pending request, taps agree or refuse and waits until both services have recorded it. */
    private static ApprovalInfoActivity decide(int button, String toast) throws Exception {
        ApprovalActivity requests = list(REQUESTS);
        // rows and tapRow are shared from HouseActivityTest; exactly one pending request is
        // seeded.
        assertEquals("[李四]", rows(requests).toString());
        ApprovalInfoActivity info = Robolectric.buildActivity(ApprovalInfoActivity.class, tapRow(requests, 0)).setup().get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnLayout).getVisibility());
        info.findViewById(button).performClick();
        waitForToast(toast);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests().contains("/api/jh/approve");
            }
        });
        // getData is called directly to reload rather than building a new screen. It runs only
        // after the approve request has been seen, so the pending list must come back empty.
        requests.getData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) requests.findViewById(R.id.floorListView)).getAdapter().getCount() == 0;
            }
        });
        return info;
    }

    /** The state the record screen shows for a row of the records. */
    private static int recordMark(ApprovalActivity records, int row) {
        Intent intent = tapRow(records, row);
        ApprovalInfoActivity info = Robolectric.buildActivity(ApprovalInfoActivity.class, intent).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.btnLayout).getVisibility());
        // The state is read as the resource id the statueImg background was created from, which
        // the callers compare with mipmap ids.
        return shadowOf(info.findViewById(R.id.statueImg).getBackground()).getCreatedFromResId();
    }

    @Test
    public void agreedRequestMovesToTheRecordsWithItsState() throws Exception {
        signIn();
        decide(R.id.agreeText, "已同意来访");
        ApprovalActivity records = list(RECORDS);
        assertEquals(View.GONE, records.findViewById(R.id.recordImg).getVisibility());
        // The newly decided request comes first, ahead of the record that was already seeded.
        assertEquals("[李四, 王五]", rows(records).toString());
        assertEquals(R.mipmap.throughaccess, recordMark(records, 0));
        // Agreeing sets the visitor's "gate" to "1"; refusing, in the next test, sets both
        // "approve" and "gate" to "-1".
        assertEquals("1", backend.find("visitors", "id", "1").getString("gate"));
    }

    @Test
    public void refusedRequestIsRecordedOnlyOnce() throws Exception {
        signIn();
        ApprovalInfoActivity info = decide(R.id.refuseText, "已拒绝来访");
        assertEquals("-1", backend.find("visitors", "id", "1").getString("approve"));
        // A second tap on agree after refusing must be answered with the already-decided toast and
        // must leave "gate" at "-1".
        info.findViewById(R.id.agreeText).performClick();
        waitForToast("该申请已审批");
        assertEquals("-1", backend.find("visitors", "id", "1").getString("gate"));

        ApprovalActivity records = list(RECORDS);
        assertEquals("[李四, 王五]", rows(records).toString());
        assertEquals(R.mipmap.accessdenied, recordMark(records, 0));
    }

    @Test
    public void aRefusedReloadEmptiesTheList() throws Exception {
        signIn();
        final ApprovalActivity requests = list(REQUESTS);
        assertEquals("[李四]", rows(requests).toString());
        // A reply with status "1" and a failure message is a refused reload. The list that held
        // one row must become empty rather than keep showing it.
        backend.replyOnce("/api/jh/vistory_list", "{\"status\":\"1\",\"message\":\"查询失败\"}");
        requests.getData();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) requests.findViewById(R.id.floorListView)).getAdapter().getCount() == 0;
            }
        });
    }
}
