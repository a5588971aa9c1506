/*
 * Checks that RentDetailsActivity, started with an "order_id" extra, fills its rent, fee, period
 * and payment-status views from the backend's rent order. It also checks that an unparseable reply
 * ends in a network-failure toast. Every test signs in first. open then holds the assertions back
 * until the screen shows data, because the reply arrives after setup returns.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class RentDetailsActivityTest extends BackendCase {

    @Test
    public void showsTheRentOrder() throws Exception {
        signIn();
        // Order 501 is expected unpaid and 502 paid, so the two tests together cover both status
        // labels.
        Activity activity = open("501");
        assertEquals("2500", text(activity, R.id.details_rent));
        assertEquals("2500", text(activity, R.id.rend_details_rent));
        assertEquals("120", text(activity, R.id.rend_details_wuye));
        assertEquals("50", text(activity, R.id.rend_details_net));
        assertEquals("2026-12-01", text(activity, R.id.rent_starTime));
        assertEquals("2026-12-31", text(activity, R.id.rent_endTime));
        assertEquals("未支付", text(activity, R.id.rent_stutus));
    }

    @Test
    public void aPaidOrderShowsPaid() throws Exception {
        signIn();
        Activity activity = open("502");
        assertEquals("已支付", text(activity, R.id.rent_stutus));
    }

    /** Starts the screen for the order and waits for its total. */
    private static Activity open(String orderId) throws Exception {
        final Activity activity = Robolectric.buildActivity(RentDetailsActivity.class,
                new Intent().putExtra("order_id", orderId)).setup().get();
        // The expected total is read from the seeded "rent_orders" row rather than written out, so
        // the wait follows whatever the backend holds for that order.
        final String total = backend.find("rent_orders", "order_id", orderId).getString("rent_total_cost");
        // Until pay_details_rent equals that total, the other views may still be empty, so the
        // callers' assertions must not run before this condition holds.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return total.equals(text(activity, R.id.pay_details_rent));
            }
        });
        return activity;
    }

    @Test
    public void anUnreadableReplyShowsTheFailure() throws Exception {
        signIn();
        // replyOnce affects only the next call to the details path. open is not used here because
        // no total would arrive to wait for; only the toast is checked.
        backend.replyOnce("/tenant.php/home/rent/my_rent_details", BROKEN);
        Robolectric.buildActivity(RentDetailsActivity.class, new Intent().putExtra("order_id", "501")).setup();
        waitForToast("网络连接超时，请检查网络");
    }
}
