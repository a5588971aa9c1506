/*
 * Tests the bill history flow. Each of the four kinds in BillHistoryActivity starts
 * BillRecordActivity, which the test rebuilds from the started intent, so the kind's extras carry
 * over. Each kind's list loads two bills. A month filter, picked on year and month wheels in a
 * popup, narrows the list and triggers client_search requests. Tapping a row opens its detail
 * screen, and the search icon opens FaultSearchActivity with the kind's number.
 */
package jin.example.migj.activity.news.bill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import jin.example.migj.R;
import jin.example.migj.activity.news.BillHistoryActivity;
import jin.example.migj.activity.news.FaultSearchActivity;
import jin.example.migj.timepicker.WheelView;

/** Bill history: the menu of kinds, each kind's list, the month filter, the way to the search. */
@RunWith(RobolectricTestRunner.class)
public class BillRecordActivityTest extends BillCase {

    /** Picks the kind in the history menu and opens the list it starts. */
    private BillRecordActivity openKind(int layout) throws Exception {
        signIn();
        BillHistoryActivity menu = Robolectric.buildActivity(BillHistoryActivity.class).setup().get();
        menu.findViewById(layout).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        // Built from the captured intent rather than a new one, so the list sees exactly the
        // extras the menu sent.
        return Robolectric.buildActivity(BillRecordActivity.class, started).setup().get();
    }

    private static ListView list(BillRecordActivity activity) {
        return (ListView) activity.findViewById(R.id.billListView);
    }

    @Test
    public void eachKindListsItsPaidAndUnpaidBills() throws Exception {
        // These arrays run in parallel: entry k of layouts, titles, tips and paid describes the
        // same kind, and the inner index is the row.
        int[] layouts = {R.id.roomLayout, R.id.repaireLayout, R.id.hydropowerLayout, R.id.depositLayout};
        String[] titles = {"房租账单", "维修账单", "水电账单", "押金账单"};
        String[][] tips = {{"阳光公寓", "阳光公寓"}, {"空调维修", "水管维修"}, {"阳光公寓", "月亮公寓"}, {"押金账单", "押金账单"}};
        // 维修账单的行总是显示已支付 (BillRecordActivity 如此)
        String[][] paid = {{"未支付", "已支付"}, {"已支付", "已支付"}, {"未支付", "已支付"}, {"已支付", "未支付"}};
        for (int k = 0; k < 4; k++) {
            BillRecordActivity activity = openKind(layouts[k]);
            assertEquals(titles[k], text(activity, R.id.title));
            // Both rows must be loaded before they are read.
            waitForRows(list(activity), 2);
            for (int i = 0; i < 2; i++) {
                assertEquals(tips[k][i], text(row(list(activity), i), R.id.bill_tip));
                assertEquals(paid[k][i], text(row(list(activity), i), R.id.pay_style));
            }
        }
    }

    @Test
    public void monthFilterShowsThatMonthsBillsOrTheEmptyView() throws Exception {
        BillRecordActivity activity = openKind(R.id.roomLayout);
        waitForRows(list(activity), 2);
        // November 2026 matches one room bill, which the row's date range then confirms.
        pickMonth(activity, 2026, 11);
        waitForRows(list(activity), 1);
        assertEquals("2026-11-01至2026-11-30", text(row(list(activity), 0), R.id.bill_startime));
        // bill_one is the empty view: hidden while rows exist, shown when the month matches none.
        assertEquals(View.GONE, activity.findViewById(R.id.bill_one).getVisibility());
        pickMonth(activity, 2026, 6);
        waitForRows(list(activity), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bill_one).getVisibility());
        // One search request was made for each of the two month picks.
        waitForRequest("/api/Accountbill/client_search", 2);
    }

    private static void pickMonth(BillRecordActivity activity, int year, int month) {
        activity.findViewById(R.id.timeImg).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The year wheel starts five years before the current year, so 2026 picked in 2026 is
        // index 5; months are zero-based, so November is index 10.
        View view = popup.getContentView();
        ((WheelView) view.findViewById(R.id.yearWheel)).setCurrentItem(year - Calendar.getInstance().get(Calendar.YEAR) + 5);
        ((WheelView) view.findViewById(R.id.monthWheel)).setCurrentItem(month - 1);
        view.findViewById(R.id.sureBtn).performClick();
    }

    @Test
    public void rowOpensItsDetailAndSearchKeepsTheKind() throws Exception {
        BillRecordActivity activity = openKind(R.id.depositLayout);
        waitForRows(list(activity), 2);
        // The second deposit row is order 1006, and it opens DepositHistoryActivity.
        row(list(activity), 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DepositHistoryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1006", started.getStringExtra("order_id"));
        activity.findViewById(R.id.searchImg).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaultSearchActivity.class.getName(), started.getComponent().getClassName());
        // Deposit is the fourth kind in the menu, and the search receives type "4".
        assertEquals("4", started.getStringExtra("type"));
    }
}
