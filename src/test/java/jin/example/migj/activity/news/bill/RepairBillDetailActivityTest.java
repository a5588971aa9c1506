/*
 * Checks the repair-bill detail screen against the backend's bills. An unpaid repair (1007) shows
 * its cost, name, suite and remark with a pay button, and a paid one (1008) hides the button and
 * shows its status block. Paying a repair offers only the two online types, and each failed
 * attempt leaves the screen open. Broken replies to the bill, pay-list and WeChat order requests
 * must each end their request without closing the screen.
 */
package jin.example.migj.activity.news.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.R;

/** The repair bill (found by its repair order m_id), and its pay types (type 2). */
@RunWith(RobolectricTestRunner.class)
public class RepairBillDetailActivityTest extends BillCase {

    @Test
    public void unpaidRepairShowsCostAndThePayButton() throws Exception {
        RepairBillDetailActivity activity = open(RepairBillDetailActivity.class, "1007", R.id.maintenanceCosts);
        assertEquals("￥80", text(activity, R.id.maintenanceCosts));
        assertEquals("空调维修", text(activity, R.id.maintenanceName));
        assertEquals("阳光公寓 R00101", text(activity, R.id.suitText));
        assertEquals("更换空调滤网", text(activity, R.id.showmarkLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.payBtn).getVisibility());
    }

    @Test
    public void paidRepairShowsNoPayButton() throws Exception {
        RepairBillDetailActivity activity = open(RepairBillDetailActivity.class, "1008", R.id.maintenanceCosts);
        assertEquals("暂无", text(activity, R.id.showmarkLayout));
        assertEquals(View.GONE, activity.findViewById(R.id.payBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statueLayout).getVisibility());
    }

    @Test
    public void repairsPayOnlineOnly() throws Exception {
        RepairBillDetailActivity activity = open(RepairBillDetailActivity.class, "1007", R.id.maintenanceCosts);
        ListView list = pay(activity, "支付宝支付");
        // Only two rows are offered here, whereas the rent chooser lists a third, offline row.
        assertEquals(2, list.getAdapter().getCount());
        waitForToast("支付失败");
        // The recorded trade number is the prefix 2 joined to the bill id by an underscore, so
        // 1007 gives "2_1007"; the rent bill 1001 gets "1_1001" instead.
        assertEquals("2_1007", bill("1007").optString("out_trade_no"));
        pay(activity, "微信支付");
        waitForToast("您未安装微信");
        // Neither the Alipay failure nor the missing WeChat app closes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void brokenRepliesEndTheirRequestsQuietly() throws Exception {
        // Both broken replies are set before the screen first starts, so its first bill and
        // pay-list requests meet them, while the screen reopened below reads normal figures.
        backend.replyOnce("/api/Accountbill/maintain_account", BROKEN);
        backend.replyOnce("/api/paytype/pay_list", BROKEN);
        RepairBillDetailActivity activity = start(RepairBillDetailActivity.class, "1007");
        waitForRequest("/api/Accountbill/maintain_account", 1);
        waitForRequest("/api/paytype/pay_list", 1);
        assertRequestsLived();
        // With the bill reply unreadable, the cost field stays empty instead of showing a figure.
        assertEquals("", text(activity, R.id.maintenanceCosts));
        activity = open(RepairBillDetailActivity.class, "1007", R.id.maintenanceCosts);
        // The order-pay path is broken only after the screen has loaded, so only the WeChat order
        // request meets it.
        backend.replyOnce("/api/Wxpays/order_pay", BROKEN);
        pay(activity, "微信支付");
        waitForRequest("/api/Wxpays/order_pay", 1);
        assertRequestsLived();
        assertFalse(activity.isFinishing());
    }
}
