/*
 * Builds each smart-home popup from a plain activity whose only content is a 100-pixel anchor view
 * at the top. It shows the popup below the anchor or in the centre and taps its views. All taps go
 * to one shared listener that records the tapped view ids in order, so each test compares the
 * recorded ids with the ids it tapped. The lamp test also fills the popup's list from two device
 * rows through LampAdapter and checks that each row's views carry their device and report their
 * taps.
 */
package jin.example.migj.popupwindow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.LampAdapter;
import jin.example.migj.db.DeviceDao;
import jin.example.migj.entty.DeviceEntty;

/**
 * The smart-home popups, the lamp adapter and the rename popup, each constructed by a caller screen with its
 * listener, opened and tapped (nothing in the app constructs them yet). The share popup is tested through the web
 * pages that own it (DynamicFramentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomePopupsTest {
    private Activity caller;
    private View anchor;
    /**
     * Cleared before each round of taps, so it holds only the ids from the current round.
     */
    private final List<Integer> taps = new ArrayList<>();
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            taps.add(v.getId());
        }
    };

    @Before
    public void callerWithAnchor() {
        // A plain Activity is enough: the popups only need a caller and a visible anchor.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        caller = controller.get();
        LinearLayout root = new LinearLayout(caller);
        root.setOrientation(LinearLayout.VERTICAL);
        anchor = new TextView(caller);
        // The anchor is given a fixed height of 100 pixels, which showBelowAnchor checks.
        root.addView(anchor, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        caller.setContentView(root);
        // visible() attaches the window, so the popups can be shown on it.
        controller.start().resume().visible();
    }

    @Test
    public void bedPopupShowsAndTakesTaps() {
        BedPopupwindow bed = new BedPopupwindow(caller, listener);
        showBelowAnchor(bed);
        assertTaps(bed, R.id.openImg, R.id.waitImg, R.id.offImg, R.id.closeImg, R.id.checkNetWork, R.id.notDevice);
    }

    @Test
    public void conditionerPopupShowsAndTakesTaps() {
        ConditionerPopupwindow air = new ConditionerPopupwindow(caller, listener);
        showBelowAnchor(air);
        assertTaps(air, R.id.closeImg, R.id.close, R.id.reduceImg, R.id.addImg, R.id.modeImg, R.id.upImg, R.id.leftImg,
                R.id.dscreenImg, R.id.speedImg, R.id.fixedImg, R.id.conditionerLayout, R.id.checkNetWork,
                R.id.notDevice, R.id.controlText, R.id.airText);
    }

    @Test
    public void lampPopupListsDeviceRowsFromTheDeviceTable() {
        LampPoppupWindow lamps = new LampPoppupWindow(caller, listener);
        showBelowAnchor(lamps);
        assertTaps(lamps, R.id.closeImg, R.id.pop_layout, R.id.cover, R.id.checkNetWork, R.id.notDevice);

        // rows come from the device table, the only place that fills DeviceEntty; it fills no name
        // and no typeIds, so a row shows the device's (empty) name and no entry of the names list matches
        DeviceDao dao = new DeviceDao(caller);
        dao.open();
        dao.insertInfo("home", "AA:BB", "1", "lamp");
        dao.insertInfo("home", "CC:DD", "1", "lamp");
        List<DeviceEntty> devices = dao.find("home");
        // The adapter gets two separate find results; the tags are checked against devices, the
        // first of them.
        LampAdapter adapter = new LampAdapter(caller, devices, dao.find("home"));
        dao.close();
        adapter.setmOnclickBtnListener(listener);
        ListView list = lamps.getListView();
        list.setAdapter(adapter);
        assertEquals(2, list.getCount());
        for (int i = 0; i < 2; i++) {
            // Each row is built fresh, with no view to reuse, so the tags come from this getView
            // call.
            View row = adapter.getView(i, null, list);
            assertEquals("", text(row, R.id.name));
            taps.clear();
            for (int id : new int[]{R.id.name, R.id.stateImg}) {
                row.findViewById(id).performClick();
                // The view at position i carries, under key_recId, the very DeviceEntty object at
                // index i of devices.
                assertSame(devices.get(i), row.findViewById(id).getTag(R.id.key_recId));
            }
            // Both taps reach the shared listener in the order name, stateImg.
            assertEquals(Arrays.asList(R.id.name, R.id.stateImg), taps);
        }
    }

    @Test
    public void renamePopupShowsAndReportsTaps() {
        ReNamePopupwindow rename = new ReNamePopupwindow(caller, listener);
        // The rename popup is shown in the centre instead of dropping down from the anchor.
        rename.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        assertTrue(rename.isShowing());
        assertTaps(rename, R.id.negativeButton, R.id.positiveButton);
    }

    /** showAsDropDown(anchor) shows the popup under the anchor, over the rest of the screen. */
    private void showBelowAnchor(PopupWindow popup) {
        popup.showAsDropDown(anchor);
        assertTrue(popup.isShowing());
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        assertEquals(100, rect.height());
        // The popup is expected to fill the space below the anchor; for example, with an anchor
        // ending at 100 on an 800-pixel-tall display, the height is 700.
        assertEquals(caller.getResources().getDisplayMetrics().heightPixels - rect.bottom, popup.getHeight());
    }

    /**
     * Taps each id in turn and requires the recorded ids to match exactly; a tapped view that does
     * not report to the listener leaves the arrays of different lengths, and a missing id makes
     * findViewById return null and the tap throw.
     */
    private void assertTaps(PopupWindow popup, int... ids) {
        taps.clear();
        for (int id : ids) {
            popup.getContentView().findViewById(id).performClick();
        }
        int[] got = new int[taps.size()];
        for (int i = 0; i < got.length; i++) {
            got[i] = taps.get(i);
        }
        assertArrayEquals(ids, got);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
