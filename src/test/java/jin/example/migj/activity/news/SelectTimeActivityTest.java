/*
 * Tests the appointment time screen, whose slots come from /api/Newmaintenance/reservation_info
 * and whose day is picked on three wheels. Confirming either refuses the choice with a toast and
 * keeps the screen open, or finishes it with "day" and "time" in the result intent. today,
 * openWithSlots and dragSlotsUp are package-level helpers: openWithSlots expects the first slot
 * 09:00-11:00 and today's date to be preselected.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.timepicker.WheelView;

@RunWith(RobolectricTestRunner.class)
public class SelectTimeActivityTest extends BackendCase {

    static String today() {
        // Same yyyy-MM-dd form as dayText, in the default time zone, so the two compare as
        // strings.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static SelectTimeActivity openWithSlots(Intent intent) throws Exception {
        final SelectTimeActivity activity = Robolectric.buildActivity(SelectTimeActivity.class, intent).setup().get();
        // timeText gets text once the slot reply is applied.
        waitForText(activity, R.id.timeText);
        assertEquals("09:00-11:00", text(activity, R.id.timeText));
        assertEquals(today(), text(activity, R.id.dayText));
        return activity;
    }

    /** Drags the slot picker up by one row: the next slot is chosen. */
    static void dragSlotsUp(Activity activity) {
        // A 50-pixel upward drag at x=10, from y=100 to y=50, over 20 ms, sent as down, move and
        // up.
        View slots = activity.findViewById(R.id.pickerscrlllview);
        slots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        slots.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
        slots.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 50, 0));
    }

    @Test
    public void noSlotIsChosenBeforeTheStandInAnswers() {
        signIn();
        SelectTimeActivity activity;
        // The click has to happen inside the block, while the backend is held, so no slot can have
        // been chosen yet.
        synchronized (backend) { // the stand-in answers no request meanwhile
            activity = Robolectric.buildActivity(SelectTimeActivity.class).setup().get();
            activity.findViewById(R.id.sureBtn).performClick();
        }
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDayBeforeTodayIsRefusedALaterOneReturned() throws Exception {
        signIn();
        SelectTimeActivity activity = openWithSlots(new Intent());
        ((WheelView) activity.findViewById(R.id.roll_time_wheelview_2)).setCurrentItem(0);
        ((WheelView) activity.findViewById(R.id.roll_time_wheelview_3)).setCurrentItem(0);
        // Wheels 2 and 3 at index 0 give the first month and first day of the current year, as the
        // dayText assertion confirms.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year + "-01-01", text(activity, R.id.dayText));
        // On the first of January that day equals today and is not refused, so the refusal check
        // is skipped.
        if (!today().endsWith("-01-01")) {
            activity.findViewById(R.id.sureBtn).performClick();
            assertEquals("预约日期不能小于当前日期", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        ((WheelView) activity.findViewById(R.id.roll_time_wheelview_1)).setCurrentItem(1);
        // Year wheel index 1 is the year after the current one, giving year + 1 with the same
        // month and day.
        activity.findViewById(R.id.sureBtn).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals((year + 1) + "-01-01", result.getStringExtra("day"));
        assertEquals("09:00-11:00", result.getStringExtra("time"));
    }

    @Test
    public void aBrokenReplyOrOneWithoutSlotsDoesNotEndTheApp() throws Exception {
        signIn();
        // Three replies are tried: an unparsable page, an error status, and a success whose period
        // is the string "[]" with no slots.
        for (String reply : new String[] {BROKEN, "{\"status\":\"error\",\"msg\":\"请重新登录\"}",
                "{\"status\":\"success\",\"content\":{\"period\":\"[]\"}}"}) {
            backend.replyOnce("/api/Newmaintenance/reservation_info", reply);
            // crashesOpening returns the crashes as a string, where "[]" means none; the reply is
            // the assertion message, so a failure names the case.
            assertEquals(reply, "[]", crashesOpening(SelectTimeActivity.class));
        }
    }
}
