/*
 * Checks the rent-bill screen: the figures of an unpaid and a paid bill, the three-row pay chooser
 * and its default checkmark, and each way of paying. A paid Alipay result must close the screen
 * and later mark the bill paid in the backend data, while a failed one leaves it unpaid. A missing
 * WeChat app leaves the bill unpaid but still stores the WeChat app id. The offline request is
 * recorded once, and a second request only shows the server's notice. Broken replies to the bill
 * and pay-list requests leave the total empty.
 */
package jin.example.migj.activity.news.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

/** The rent bill: its figures, and paying it by Alipay, WeChat or offline. */
@RunWith(RobolectricTestRunner.class)
public class RoomHistoryActivityTest extends BillCase {

    @Test
    public void unpaidRentShowsItsFiguresAndThePayButton() throws Exception {
        RoomHistoryActivity activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        // The total is the sum of the parts shown below: 2500 rent + 50 net + 100 street = 2650.
        assertEquals("2650", text(activity, R.id.totalText));
        assertEquals("2500", text(activity, R.id.rentText));
        assertEquals("50", text(activity, R.id.netText));
        assertEquals("100", text(activity, R.id.streetText));
        // The period is shown as the start and end dates joined by 至.
        assertEquals("2026-12-01至2026-12-31", text(activity, R.id.timeText));
        assertEquals("阳光公寓 R00101", text(activity, R.id.suitText));
        assertEquals("阳光公寓", text(activity, R.id.title));
        // An unpaid bill shows the 暂无 remark, the pay layout and no status block; the paid bill
        // below reverses all three.
        assertEquals("暂无", text(activity, R.id.showmarkLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.payLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.statueLayout).getVisibility());
    }

    @Test
    public void paidRentShowsItsStatusAndRemarksInstead() throws Exception {
        RoomHistoryActivity activity = open(RoomHistoryActivity.class, "1002", R.id.totalText);
        // A paid bill shows its remark in showmarkLayout1, not in the showmarkLayout used by
        // unpaid bills.
        assertEquals("已转账结清", text(activity, R.id.showmarkLayout1));
        assertEquals(View.GONE, activity.findViewById(R.id.payLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statueLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.markLayout).getVisibility());
    }

    @Test
    public void chooserListsThePayTypesOfBills() throws Exception {
        RoomHistoryActivity activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        ListView list = pay(activity, null);
        // The three rows are Alipay, WeChat and offline, with offline at index 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("线下支付", text(row(list, 2), R.id.typeName));
    }

    @Test
    public void defaultPayTypeStaysCheckedWhenRedrawn() throws Exception {
        RoomHistoryActivity activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        ListView list = pay(activity, null);
        // Reading the rows twice checks that the checkmark on row 0 and the empty mark on row 1
        // come out the same on a second draw.
        for (int draw = 0; draw < 2; draw++) {
            assertEquals(R.mipmap.tenants_yes, checkmark(row(list, 0)));
            assertEquals(R.mipmap.tenants_no, checkmark(row(list, 1)));
        }
    }

    /**
     * Compares resources rather than bitmaps: the shadow of the drawable reports the resource id
     * it was created from, such as tenants_yes or tenants_no.
     */
    private static int checkmark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.typeChecked)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alipayNotPaidLeavesTheBillUnpaid() throws Exception {
        RoomHistoryActivity activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        pay(activity, "支付宝支付");
        // Without a result set on PayTask the payment ends in 支付失败, so pay_status stays "1" and
        // the edit_user_id request is never sent.
        waitForToast("支付失败");
        assertFalse(activity.isFinishing());
        assertEquals("1", bill("1001").optString("pay_status"));
        assertFalse(backend.requests().contains("/api/Edituser_id/edit_user_id"));
    }

    @Test
    public void alipayPaidMarksTheBillPaidAndCloses() throws Exception {
        RoomHistoryActivity activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        // With the next result set to 9000, the screen takes the payment as made and shows 支付成功.
        PayTask.setNextResult("9000");
        pay(activity, "支付宝支付");
        waitForToast("支付成功");
        assertTrue(activity.isFinishing());
        // The bill is marked paid only after the screen has begun finishing, so the test polls the
        // backend data instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(bill("1001").optString("pay_status"));
            }
        });
        assertEquals("1_1001", bill("1001").optString("out_trade_no"));
    }

    @Test
    public void wechatIsNotInstalled() throws Exception {
        RoomHistoryActivity activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        pay(activity, "微信支付");
        waitForToast("您未安装微信");
        // WeChat is missing, yet the app id from the backend has been stored under wxappid.
        assertEquals("wx00000000example", SharedPreferencesMgr.getString("wxappid", ""));
        assertEquals("1", bill("1001").optString("pay_status"));
    }

    @Test
    public void offlineRequestIsRecordedOnce() throws Exception {
        RoomHistoryActivity activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        pay(activity, "线下支付");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // re_next confirms the offline request in the dialog the chooser opened.
        dialog.findViewById(R.id.re_next).performClick();
        waitForToast("申请线下支付成功");
        assertTrue(activity.isFinishing());
        assertEquals("1001", backend.data.getJSONArray("offline_pays").getJSONObject(0).optString("order_id"));
        // 再申请一次：回服务端的提示，界面不关
        activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        pay(activity, "线下支付");
        ShadowDialog.getLatestDialog().findViewById(R.id.re_next).performClick();
        waitForToast("已申请线下支付，请等待管家确认");
        assertFalse(activity.isFinishing());
        assertEquals(1, backend.data.getJSONArray("offline_pays").length());
    }

    @Test
    public void brokenRepliesEndTheirRequestsQuietly() throws Exception {
        backend.replyOnce("/api/Accountbill/rent_account", BROKEN);
        backend.replyOnce("/api/paytype/pay_list", BROKEN);
        // Both first replies are broken, so the screen starts with an empty total; it is then
        // reopened with readable replies before the pay requests are tried.
        RoomHistoryActivity activity = start(RoomHistoryActivity.class, "1001");
        waitForRequest("/api/Accountbill/rent_account", 1);
        waitForRequest("/api/paytype/pay_list", 1);
        assertRequestsLived();
        assertEquals("", text(activity, R.id.totalText));
        activity = open(RoomHistoryActivity.class, "1001", R.id.totalText);
        payThroughBrokenReplies(activity);
    }
}
