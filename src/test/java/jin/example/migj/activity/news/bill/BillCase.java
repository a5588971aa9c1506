/*
 * Shared helpers for the bill screen tests, built on BackendCase. start and open sign in, then
 * build a bill screen with order_id, title and maintain_id taken from the backend's "bills" entry;
 * open also waits for a shown field. row and waitForRows read a ListView through its adapter, and
 * pay opens the pay-type popup and clicks a named type. payThroughBrokenReplies chains offline and
 * WeChat payment with broken replies and checks nothing is recorded.
 */
package jin.example.migj.activity.news.bill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

/** Base of the bill tests: reads lists and rows as shown, opens bill screens, picks a pay type in the chooser. */
public abstract class BillCase extends BackendCase {
    /** Lets the requests made so far finish; none of their threads may have died. */
    public void assertRequestsLived() throws Exception {
        // crashes() lists the request threads that ended with an exception; "[]" means none did.
        assertEquals("[]", crashes());
    }

    /** Row i as the list's adapter draws it. */
    public static View row(ListView list, int i) {
        // Builds a new view with no view to reuse, so the row reflects the adapter's data even
        // when the list has not laid out its rows.
        return list.getAdapter().getView(i, null, list);
    }

    /** Waits until the list has n rows. */
    public static void waitForRows(final ListView list, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may be set only when the reply arrives, so it is null-checked. With
                // n = 0 this waits for an adapter holding no rows.
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        });
    }

    /** The bill in the stand-in's state. */
    public static JSONObject bill(String orderId) {
        return backend.find("bills", "order_id", orderId);
    }

    /** Opens a bill's screen with the extras its list row gives. */
    protected static <T extends Activity> T start(Class<T> screen, String orderId) {
        signIn();
        // optString gives "" for a missing title or m_id, so neither extra is null.
        Intent intent = new Intent().putExtra("order_id", orderId).putExtra("title", bill(orderId).optString("title"))
                .putExtra("maintain_id", bill(orderId).optString("m_id"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a bill's screen, once the bill is shown. */
    protected static <T extends Activity> T open(Class<T> screen, String orderId, int shownId) throws Exception {
        T activity = start(screen, orderId);
        waitForText(activity, shownId);
        return activity;
    }

    /** Taps the pay button and, once the stand-in's pay types are listed, the one with this name. */
    public static ListView pay(Activity activity, String name) throws Exception {
        activity.findViewById(R.id.payBtn).performClick();
        // Takes the application's latest popup, so the pay click must have shown it before this
        // line.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.payListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until at least one pay type has loaded.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // With a null name the list is only opened and loaded, and nothing is clicked. Every row
        // whose type name matches is clicked, with its position as the item id.
        for (int i = 0; name != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(text(row(list, i), R.id.typeName))) {
                list.performItemClick(row(list, i), i, i);
            }
        }
        return list;
    }

    /** Asks to pay offline and by WeChat, each answered by a broken page: both requests end and nothing is recorded. */
    protected void payThroughBrokenReplies(Activity activity) throws Exception {
        backend.replyOnce("/api/Offlinepays/index", BROKEN);
        pay(activity, "线下支付");
        // re_next is the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.re_next).performClick();
        // Waits until the backend has seen this path once, so the broken reply has been served
        // before the next step.
        waitForRequest("/api/Offlinepays/index", 1);
        backend.replyOnce("/api/Wxpays/order_pay", BROKEN);
        pay(activity, "微信支付");
        waitForRequest("/api/Wxpays/order_pay", 1);
        assertRequestsLived();
        // Neither broken reply led to an offline payment record.
        assertEquals(0, backend.data.getJSONArray("offline_pays").length());
    }
}
