/*
 * Tests the deposit bill screen for unpaid order 1006 and paid order 1005. It checks the shown
 * fields, and that the screen shows either the pay button or the status layout. It covers the
 * offline payment dialog's cancel and confirm paths, and broken replies to the bill and pay-type
 * requests.
 */
package jin.example.migj.activity.news.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jin.example.migj.R;

/** The deposit bill, and asking to pay it offline. */
@RunWith(RobolectricTestRunner.class)
public class DepositHistoryActivityTest extends BillCase {

    @Test
    public void unpaidDepositShowsThePayButton() throws Exception {
        // depositText receiving text marks the bill reply as applied.
        DepositHistoryActivity activity = open(DepositHistoryActivity.class, "1006", R.id.depositText);
        assertEquals("1800", text(activity, R.id.depositText));
        assertEquals("2026-12-05", text(activity, R.id.timeText));
        assertEquals("月亮公寓 202", text(activity, R.id.suitText));
        assertEquals("暂无", text(activity, R.id.showmarkLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.payBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.statueLayout).getVisibility());
    }

    @Test
    public void paidDepositShowsItsStatus() throws Exception {
        DepositHistoryActivity activity = open(DepositHistoryActivity.class, "1005", R.id.depositText);
        assertEquals("退租时退还", text(activity, R.id.showmarkLayout));
        assertEquals(View.GONE, activity.findViewById(R.id.payBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statueLayout).getVisibility());
    }

    @Test
    public void offlineDialogCancelsOrApplies() throws Exception {
        DepositHistoryActivity activity = open(DepositHistoryActivity.class, "1006", R.id.depositText);
        pay(activity, "线下支付");
        // The back button closes the dialog without sending the offline request.
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(backend.requests().contains("/api/Offlinepays/index"));
        pay(activity, "线下支付");
        // Opened again and confirmed this time, which sends the request, shows the toast and
        // closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.re_next).performClick();
        waitForToast("申请线下支付成功");
        assertTrue(activity.isFinishing());
        // The recorded offline payment carries order_style "4", and the bill's pay_status becomes
        // "1".
        assertEquals("4", backend.data.getJSONArray("offline_pays").getJSONObject(0).optString("order_style"));
        assertEquals("1", bill("1006").optString("pay_status"));
    }

    @Test
    public void brokenRepliesEndTheirRequestsQuietly() throws Exception {
        backend.replyOnce("/api/Accountbill/pressure_account", BROKEN);
        backend.replyOnce("/api/paytype/pay_list", BROKEN);
        // start rather than open, because depositText never fills when the bill reply is broken.
        DepositHistoryActivity activity = start(DepositHistoryActivity.class, "1006");
        waitForRequest("/api/Accountbill/pressure_account", 1);
        waitForRequest("/api/paytype/pay_list", 1);
        assertRequestsLived();
        // The field stays the empty string after the broken reply.
        assertEquals("", text(activity, R.id.depositText));
        // The one-shot broken replies are used up, so this screen gets normal replies.
        activity = open(DepositHistoryActivity.class, "1006", R.id.depositText);
        payThroughBrokenReplies(activity);
    }
}
