/*
 * Exercises the notice list and its two detail screens against the BackendCase backend after
 * signIn. openList waits until the adapter holds three rows. click performs an item click and
 * returns the intent the list started, and the tests build the detail activity from that intent,
 * as Android would. Reading a notice turns its backend status from "1" to "0", and the list's
 * unread mark and the "numG" count follow it. Every check that depends on a reply polls through
 * waitFor, waitForText or waitForToast.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class PropertyActivityTest extends BackendCase {

    @Test
    public void listsNoticesAndReadingAPropertyNoticeMarksItRead() throws Exception {
        signIn();
        // The count is seeded at 3, and the getInt default of -1 below tells "written as 0" apart
        // from "never set".
        SharedPreferencesMgr.setInt("numG", 3);
        PropertyActivity list = openList();
        ListView rows = (ListView) list.findViewById(R.id.property_list);
        // A row shows only month and day with a trailing space, while the detail screen shows the
        // full timestamp.
        assertRow(rows, 0, "停水通知", "物管", "12-01 ", View.VISIBLE);
        // Read rows use INVISIBLE rather than GONE, so the mark keeps its space in the row layout.
        assertRow(rows, 1, "电梯保养", "物管", "12-03 ", View.INVISIBLE);
        assertRow(rows, 2, "系统升级", "系统", "12-05 ", View.VISIBLE);

        Intent detail = click(list, rows, 0);
        assertEquals(PropertyDateilActivity.class.getName(), detail.getComponent().getClassName());
        // The id travels as a string extra, not an int.
        assertEquals("1", detail.getStringExtra("messageId"));
        final Activity screen = Robolectric.buildActivity(PropertyDateilActivity.class, detail).setup().get();
        // The detail fields are filled only after the reply arrives, so the title is awaited
        // before the other fields are read.
        waitForText(screen, R.id.property_de_type, "停水通知");
        assertEquals("2026-12-01 09:00:00", text(screen, R.id.property_de_time));
        assertEquals("　　本周六9:00-12:00停水检修。", text(screen, R.id.property_de_mesage));
        assertEquals("0", backend.find("notices", "id", "1").getString("status"));
        assertEquals(0, SharedPreferencesMgr.getInt("numG", -1));
        // the row read shows no unread mark any more
        assertRow(rows, 0, "停水通知", "物管", "12-01 ", View.INVISIBLE);
    }

    @Test
    public void readingASystemNoticeMarksItRead() throws Exception {
        signIn();
        PropertyActivity list = openList();
        Intent detail = click(list, (ListView) list.findViewById(R.id.property_list), 2);
        // Row 2 is a system notice, so the list picks SystemDateilActivity for it.
        assertEquals(SystemDateilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("messageId"));
        Activity screen = Robolectric.buildActivity(SystemDateilActivity.class, detail).setup().get();
        waitForText(screen, R.id.system_de_type, "系统升级");
        assertEquals("系统消息", text(screen, R.id.system_de_style));
        assertEquals("2026-12-05 20:00:00", text(screen, R.id.system_de_time));
        assertEquals("　　应用将于今晚升级。", text(screen, R.id.system_de_mesage));
        assertEquals("0", backend.find("notices", "id", "3").getString("status"));
    }

    @Test
    public void refusedRequestsShowTheirToast() throws Exception {
        // a system notice asked for as a property notice, and a property notice as a system one
        signIn();
        Robolectric.buildActivity(PropertyDateilActivity.class,
                new Intent().putExtra("messageId", "3")).setup();
        // The mismatched screen only toasts; the status checks below prove neither notice was
        // marked read.
        waitForToast("数据有误");
        Robolectric.buildActivity(SystemDateilActivity.class,
                new Intent().putExtra("messageId", "1")).setup();
        waitForToast("数据有误");
        assertEquals("1", backend.find("notices", "id", "1").getString("status"));
        assertEquals("1", backend.find("notices", "id", "3").getString("status"));
        // a stale token: the list shows the backend's text
        SharedPreferencesMgr.setString("token", "expired");
        Robolectric.buildActivity(PropertyActivity.class).setup();
        waitForToast("请重新登录");
    }

    @Test
    public void aBrokenReplyShowsTheNetworkToast() throws Exception {
        signIn();
        String[] paths = {"/tenant.php/home/tenant/notice_list", "/tenant.php/home/Tenant/notice_detail",
                "/tenant.php/home/tenant/system_notice_details"};
        // Indexed in step with paths: each screen gets one broken reply on its own request.
        Class<?>[] screens = {PropertyActivity.class, PropertyDateilActivity.class, SystemDateilActivity.class};
        for (int i = 0; i < screens.length; i++) {
            backend.replyOnce(paths[i], BROKEN);
            // buildActivity needs a Class of an Activity subtype, hence asSubclass.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class),
                    new Intent().putExtra("messageId", "1")).setup();
            // Each screen adds exactly one toast, and all three carry the same text, so the wait
            // is on the count (1, 2, 3) and not on the text.
            final int shown = i + 1;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() == shown;
                }
            });
            assertEquals("网路访问超时，请检查你的网络", ShadowToast.getTextOfLatestToast());
        }
    }

    private static PropertyActivity openList() throws Exception {
        PropertyActivity list = Robolectric.buildActivity(PropertyActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.property_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 3;
            }
        });
        return list;
    }

    private static Intent click(PropertyActivity list, ListView rows, int position) {
        // getView with a null convertView builds a new row; the position is passed as the item id
        // too.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // Returns null if the click started nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * unread is a View visibility constant for the unread mark.
     */
    private static void assertRow(ListView rows, int position, String title, String style, String time, int unread) {
        View row = rows.getAdapter().getView(position, null, rows);
        assertEquals(title, ((TextView) row.findViewById(R.id.property_mesage_tetle)).getText().toString());
        assertEquals(style, ((TextView) row.findViewById(R.id.property_notice_style)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.property_time)).getText().toString());
        assertEquals(unread, row.findViewById(R.id.property_notice_status).getVisibility());
    }

    private static void waitForText(final Activity screen, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(screen, id));
            }
        });
    }
}
