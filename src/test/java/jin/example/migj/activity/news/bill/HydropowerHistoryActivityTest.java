/*
 * Tests the water and power bill screen for unpaid order 1003 and paid order 1004. It checks meter
 * readings, unit prices, money totals and remarks. Paying by Alipay must finish the screen and
 * mark the bill paid on the backend. A broken pay-type reply, followed by broken payment replies,
 * must end the requests without crashes.
 */
package jin.example.migj.activity.news.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jin.example.migj.R;

/** The water and power bill: readings, prices and money, and paying it. */
@RunWith(RobolectricTestRunner.class)
public class HydropowerHistoryActivityTest extends BillCase {

    @Test
    public void unpaidBillShowsReadingsAndThePayButton() throws Exception {
        HydropowerHistoryActivity activity = open(HydropowerHistoryActivity.class, "1003", R.id.totalText);
        // The figures agree: 12 units of water at 5 make 60, and 60 plus 150 for electricity gives
        // the total 210.
        assertEquals("210", text(activity, R.id.totalText));
        assertEquals("60", text(activity, R.id.waterText));
        assertEquals("150", text(activity, R.id.electricText));
        assertEquals("12", text(activity, R.id.useWaterText));
        assertEquals("5", text(activity, R.id.waterPriceText));
        assertEquals("1", text(activity, R.id.electricPriceText));
        assertEquals("300", text(activity, R.id.lastmonthuseWaterText));
        assertEquals("1350", text(activity, R.id.thismonthuseElectricText));
        assertEquals("2026-11-01至2026-11-30", text(activity, R.id.timeText));
        assertEquals("暂无", text(activity, R.id.showmarkLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.payLayout).getVisibility());
    }

    @Test
    public void paidBillShowsRemarksAndNoPayButton() throws Exception {
        HydropowerHistoryActivity activity = open(HydropowerHistoryActivity.class, "1004", R.id.totalText);
        // A paid bill shows its total in totalHistoryText rather than totalText.
        assertEquals("130", text(activity, R.id.totalHistoryText));
        assertEquals("按表计费", text(activity, R.id.showmarkLayout1));
        assertEquals(View.GONE, activity.findViewById(R.id.payLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statueLayout).getVisibility());
    }

    @Test
    public void alipayPaidMarksTheBillPaid() throws Exception {
        HydropowerHistoryActivity activity = open(HydropowerHistoryActivity.class, "1003", R.id.totalText);
        // PayTask's next result is set before paying; "9000" is taken as success, as the toast
        // shows.
        PayTask.setNextResult("9000");
        pay(activity, "支付宝支付");
        waitForToast("支付成功");
        assertTrue(activity.isFinishing());
        // The backend's bill is updated after the screen finishes, so this polls until pay_status
        // reaches "2".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(bill("1003").optString("pay_status"));
            }
        });
    }

    @Test
    public void brokenRepliesEndTheirRequestsQuietly() throws Exception {
        backend.replyOnce("/api/paytype/pay_list", BROKEN);
        // Only the pay-type reply is broken, so the bill still shows and open can wait for
        // totalText.
        HydropowerHistoryActivity activity = open(HydropowerHistoryActivity.class, "1003", R.id.totalText);
        waitForRequest("/api/paytype/pay_list", 1);
        assertRequestsLived();
        // A new screen, whose pay types load normally, drives the broken payment replies.
        activity = open(HydropowerHistoryActivity.class, "1003", R.id.totalText);
        payThroughBrokenReplies(activity);
    }
}
