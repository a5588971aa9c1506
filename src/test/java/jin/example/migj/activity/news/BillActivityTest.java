/*
 * Tests BillActivity's pull-to-refresh list of unpaid bills. openBills builds the screen, keeps
 * the ListView inside the PullToRefreshListView, and waits for the first
 * "/api/Accountbill/account" request. The tests check four kinds of bill, each with its icon, tip,
 * amount and time caption, and that each row starts its matching detail screen with the bill's
 * order_id. pull feeds a synthetic drag that triggers a reload. A broken reply must toast and
 * close the dialog, and an emptied bill table must show the bill_one view.
 */
package jin.example.migj.activity.news;

import static jin.example.migj.activity.news.bill.BillCase.row;
import static jin.example.migj.activity.news.bill.BillCase.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.news.bill.BillCase;
import jin.example.migj.activity.news.bill.DepositHistoryActivity;
import jin.example.migj.activity.news.bill.HydropowerHistoryActivity;
import jin.example.migj.activity.news.bill.RepairBillDetailActivity;
import jin.example.migj.activity.news.bill.RoomHistoryActivity;
import jin.example.migj.library.PullToRefreshListView;

/** Outstanding bills: each kind with its icon and label, pull to refresh, the empty view, a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class BillActivityTest extends BackendCase {

    private BillActivity activity;
    private ListView list;

    private void openBills() throws Exception {
        activity = Robolectric.buildActivity(BillActivity.class).setup().get();
        list = ((PullToRefreshListView) activity.findViewById(R.id.bill_list)).getRefreshableView();
        // waitForRequest counts calls to the path; 1 here, so a later count of 2 proves a second
        // load happened.
        waitForRequest("/api/Accountbill/account", 1);
    }

    @Test
    public void unpaidBillsOfEachKindWithIconAndLabel() throws Exception {
        signIn();
        openBills();
        waitForRows(list, 4);
        // The first two rows use the apartment name as their tip while the deposit and repair rows
        // name their kind. Those two also caption their time as a charge date instead of a billing
        // period.
        String[] tips = {"阳光公寓", "阳光公寓", "押金账单", "空调维修"};
        String[] money = {"￥ 2650", "￥ 210", "￥ 1800", "￥ 80"};
        int[] icons = {R.mipmap.rent, R.mipmap.bill, R.mipmap.cashpledge, R.mipmap.maintenancecost};
        String[] times = {"账单周期", "账单周期", "收费日期", "收费日期"};
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            assertEquals(tips[i], text(row, R.id.bill_tip));
            assertEquals(money[i], text(row, R.id.bill_money));
            assertEquals(times[i], text(row, R.id.showTime));
            assertEquals("未支付", text(row, R.id.pay_style));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.pay_stutas)).getBackground())
                    .getCreatedFromResId());
        }
        // bill_one is the empty view and must stay hidden while rows exist.
        assertEquals(View.GONE, activity.findViewById(R.id.bill_one).getVisibility());
    }

    @Test
    public void rowOpensTheDetailOfItsKind() throws Exception {
        signIn();
        openBills();
        waitForRows(list, 4);
        Class<?>[] screens = {RoomHistoryActivity.class, HydropowerHistoryActivity.class,
                DepositHistoryActivity.class, RepairBillDetailActivity.class};
        String[] orders = {"1001", "1003", "1006", "1007"};
        // Each tap is followed at once by getNextStartedActivity, so every row's intent is checked
        // in row order with its "order_id" extra.
        for (int i = 0; i < 4; i++) {
            row(list, i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(orders[i], started.getStringExtra("order_id"));
        }
        // bill_deles opens BillHistoryActivity.
        activity.findViewById(R.id.bill_deles).performClick();
        assertEquals(BillHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        signIn();
        openBills();
        waitForRows(list, 4);
        // Giving bill 1001 pay_status "2" removes it from the unpaid list, so after the pull only
        // three rows remain.
        backend.find("bills", "order_id", "1001").put("pay_status", "2");
        pull();
        waitForRows(list, 3);
        waitForRequest("/api/Accountbill/account", 2);
    }

    private void pull() {
        View pull = activity.findViewById(R.id.bill_list);
        // All four events share downTime t and are 50 ms apart at x 100. y runs 10, 60, 400, 400:
        // a 390-pixel drag down that ends with ACTION_UP, which the tests rely on being far enough
        // to start a refresh.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 60, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void brokenReplyShowsTheFailureAndEndsTheRefresh() throws Exception {
        signIn();
        backend.replyOnce("/api/Accountbill/account", BillCase.BROKEN);
        openBills();
        // After the failed first load the loading dialog must be closed, not left showing.
        waitForToast("网路访问超时，请检查你的网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second broken reply makes the pull fail too. After finishRequests a further pull must
        // still load all four rows, so a failed refresh must not leave the list stuck refreshing.
        backend.replyOnce("/api/Accountbill/account", BillCase.BROKEN);
        pull();
        waitForRequest("/api/Accountbill/account", 2);
        finishRequests();
        pull();
        waitForRows(list, 4);
    }

    @Test
    public void noBillsShowsTheEmptyView() throws Exception {
        signIn();
        openBills();
        waitForRows(list, 4);
        // With the "bills" table replaced by an empty array, calling onResume directly must
        // reload. The adapter then ends at zero and bill_one shows.
        backend.data.put("bills", new JSONArray());
        activity.onResume();
        waitForShown(activity, R.id.bill_one);
        assertEquals(0, list.getAdapter().getCount());
    }
}
