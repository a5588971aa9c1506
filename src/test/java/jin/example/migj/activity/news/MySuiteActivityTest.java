/*
 * Tests MySuiteActivity, which loads the tenant's suites from suite_list behind a progress dialog
 * and shows one suite at a time. A popup wheel picker switches suites, the keeper's number opens a
 * dialer, and a check-out button sends the shown suite. open builds the screen and waits for the
 * dialog to close. pickNext opens the picker and drags its wheel one row with touch events,
 * leaving the caller to press confirm or cancel. The assertions depend on the backend's first two
 * suites, 101 and the one after it.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class MySuiteActivityTest extends BackendCase {
    private static MySuiteActivity open() throws Exception {
        // Each test signs in before calling this.
        final MySuiteActivity activity = Robolectric.buildActivity(MySuiteActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the progress dialog closes when the reply has been handled
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return activity;
    }

    /** Opens the picker and drags it one row up; returns the picker. */
    private static View pickNext(MySuiteActivity activity) {
        activity.findViewById(R.id.roomLayout).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View wheel = picker.findViewById(R.id.pickerscrlllview);
        // All three events share one timestamp and only y changes, from 300 to 200; that 100-pixel
        // upward drag is expected to move the wheel one row.
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 200, 0));
        // The UP event releases the wheel so it can settle on the new row before confirm or
        // cancel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 200, 0));
        return picker;
    }

    @Test
    public void firstSuiteShowsThePickerSwitchesAndTheKeepersNumberDials() throws Exception {
        signIn();
        MySuiteActivity activity = open();
        assertEquals("阳光公寓", text(activity, R.id.roomNameText));
        assertEquals("R00101", text(activity, R.id.numberText));
        assertEquals("583201", text(activity, R.id.suiteText));
        assertEquals("2500元", text(activity, R.id.room_detaiils_rent));
        assertEquals("45平方米", text(activity, R.id.room_detaiils_mj));
        assertEquals("2025-01-01", text(activity, R.id.startTimeText));
        assertEquals("2026-01-01", text(activity, R.id.endTimeText));
        assertEquals("13700137000", text(activity, R.id.room_detaiils_phone));

        // the picker: drag one row up, release, confirm
        pickNext(activity).findViewById(R.id.picker_yes).performClick();
        // After the drag, confirming switches every field to the second suite.
        assertEquals("月亮公寓", text(activity, R.id.roomNameText));
        assertEquals("202", text(activity, R.id.numberText));
        assertEquals("1800元", text(activity, R.id.room_detaiils_rent));
        assertEquals("2025-02-01", text(activity, R.id.startTimeText));
        assertEquals("13700137001", text(activity, R.id.room_detaiils_phone));

        // The dial Intent uses the keeper number now shown, the second suite's, not the first
        // suite's.
        activity.findViewById(R.id.room_detaiils_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137001", dial.getDataString());
    }

    @Test
    public void checkOutFailsOnItsEmptyAddressAndAStaleTokenShowsNoSuite() throws Exception {
        signIn();
        MySuiteActivity activity = open();
        // The request count taken before the tap shows check-out sends nothing, yet it still shows
        // the timeout toast.
        int before = backend.requests().size();
        activity.findViewById(R.id.checkOutBtn).performClick();
        waitForToast("网络连接超时，请检查网络");
        assertEquals(before, backend.requests().size());

        // With an expired token no suite loads: the number stays empty and the room row opens no
        // picker.
        SharedPreferencesMgr.setString("token", "expired");
        MySuiteActivity stale = open();
        assertEquals("", text(stale, R.id.numberText));
        stale.findViewById(R.id.roomLayout).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aCancelledPickKeepsTheShownSuiteForCheckOut() throws Exception {
        signIn();
        MySuiteActivity activity = open();
        pickNext(activity).findViewById(R.id.picker_no).performClick();
        // Check-out's request is seen through what it prints on System.out. Output is captured and
        // restored in finally, even if the click throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            activity.findViewById(R.id.checkOutBtn).performClick();
        } finally {
            System.setOut(out);
        }
        // After a cancelled pick the shown suite is still 101, and the printed parameters must
        // contain suites_id=101; the message shows the capture on failure.
        assertTrue(printed.toString(), printed.toString().contains("suites_id=101&"));

        // opened again, the picker shows the first suite, and that is what confirming shows
        activity.findViewById(R.id.roomLayout).performClick();
        // The reopened picker starts at the first suite, so confirming without a drag shows it
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.picker_yes).performClick();
        assertEquals("阳光公寓", text(activity, R.id.roomNameText));
    }

    @Test
    public void aSuiteWithoutLeaseStartShowsNoStart() throws Exception {
        signIn();
        // An empty lease_start_time leaves the start blank while the end still shows.
        backend.find("suites", "suites_id", "101").put("lease_start_time", "");
        MySuiteActivity activity = open();
        assertEquals("", text(activity, R.id.startTimeText));
        assertEquals("2026-01-01", text(activity, R.id.endTimeText));
    }

    @Test
    public void unreadableOrEmptyRepliesCloseTheDialogWithTheFailure() throws Exception {
        signIn();
        // Broken, empty and "[]" replies each end with the timeout toast; the reply is passed as
        // the message to name the failing case.
        for (String reply : new String[] {BROKEN, "", "[]"}) {
            ShadowToast.reset();
            backend.replyOnce("/tenant.php/home/Tenant/suite_list", reply);
            open();
            assertEquals(reply, "网络连接超时，请检查网络", ShadowToast.getTextOfLatestToast());
        }
    }
}
