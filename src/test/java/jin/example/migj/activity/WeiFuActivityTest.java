/*
 * Exercises WeiFuActivity, which holds two fragments in one container and swaps their visibility
 * when a tab header is tapped. Each swap also restyles the title, the add button and the tab
 * colours. Cells in each fragment's 16-cell grid start PastDueActivity or
 * PersonnelCompileActivity. The test follows every started screen by taking the next recorded
 * intent and building that screen from it. tap idles the main looper after each click so posted
 * work is done before assertions. A second test recreates the activity and checks that the first
 * tab is neither duplicated nor left hidden.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jin.example.migj.R;

/** Personnel: WeiFuActivity's two tabs, their cells, the person and past-due screens, the photo viewer, edit. */
@RunWith(RobolectricTestRunner.class)
public class WeiFuActivityTest {

    @Test
    public void tabsSwitchAndCellsOpenPersonPhotoAndEdit() {
        // Both tests find the fragments by these exact tag strings.
        WeiFuActivity weiFu = Robolectric.buildActivity(WeiFuActivity.class).setup().get();
        Fragment people = weiFu.getFragmentManager().findFragmentByTag("personnelManagementFragment");
        assertTrue(people.isVisible());
        // With the first tab active, view_one is #FFC356 and tv_account_number is black, while
        // view_two is white and tv_shortcut is #D8D8D8. The add button is visible only on this
        // tab.
        assertTab(weiFu, "人员管理", View.VISIBLE, "#FFC356", "#FFFFFF", "#000000", "#D8D8D8");

        tap(weiFu, R.id.ll_shortcut);
        Fragment pastDue = weiFu.getFragmentManager().findFragmentByTag("pastDueFragment");
        assertTrue(pastDue.isVisible());
        assertTrue(people.isHidden());
        // The second tab mirrors every colour of the first and hides the add button.
        assertTab(weiFu, "过期名单", View.GONE, "#FFFFFF", "#FFC356", "#D8D8D8", "#000000");
        // Position 15 is the last of the 16 cells tapCell requires.
        tapCell(pastDue, 15);
        Activity pastDueScreen = open(weiFu, PastDueActivity.class);
        openPhoto(pastDueScreen);

        tap(weiFu, R.id.ll_account_number);
        assertTrue(people.isVisible());
        assertTrue(pastDue.isHidden());
        assertTab(weiFu, "人员管理", View.VISIBLE, "#FFC356", "#FFFFFF", "#000000", "#D8D8D8");
        tapCell(people, 0);
        Activity person = open(weiFu, PersonnelCompileActivity.class);
        openPhoto(person);
        // The edit button on the person screen must start RedactCompileActivity, which open checks
        // from that screen's own intents.
        tap(person, R.id.ll_compile);
        open(person, RedactCompileActivity.class);

        tap(weiFu, R.id.imageview_add);
        open(weiFu, PersonnelAddActivity.class);
        // Each screen's bill_back must finish that screen itself, checked for the past-due screen,
        // the person screen and the main screen in turn.
        for (Activity screen : new Activity[]{pastDueScreen, person, weiFu}) {
            tap(screen, R.id.bill_back);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void recreatedScreenShowsTheFirstTabOnce() {
        ActivityController<WeiFuActivity> controller = Robolectric.buildActivity(WeiFuActivity.class).setup();
        tap(controller.get(), R.id.ll_shortcut);
        // recreate destroys the activity and builds it again from saved state. Exactly two
        // container children means the restored fragments were not added a second time. The first
        // tab is shown again even though the second was active before.
        WeiFuActivity weiFu = controller.recreate().get();
        View container = weiFu.findViewById(R.id.containert);
        assertEquals(2, ((ViewGroup) container).getChildCount());
        assertTrue(weiFu.getFragmentManager().findFragmentByTag("personnelManagementFragment").isVisible());
        assertTrue(weiFu.getFragmentManager().findFragmentByTag("pastDueFragment").isHidden());
    }

    /** The photo opens enlarged in PhotoviewActivity, with the picture under "mapName". */
    private static void openPhoto(Activity screen) {
        tap(screen, R.id.iv_photoview);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoviewActivity.class.getName(), viewer.getComponent().getClassName());
        // Only the start of the "mapName" address is checked, so the rest of the picture path may
        // vary.
        assertTrue(viewer.getStringExtra("mapName").startsWith("https://gss0.bdstatic.com/"));
    }

    private static void tapCell(Fragment tab, int position) {
        GridView grid = (GridView) tab.getView().findViewById(R.id.listView);
        // Each grid must hold 16 cells, and the position also serves as the item id passed to the
        // click.
        assertEquals(16, grid.getCount());
        // The cell view is built by the adapter rather than looked up among the grid's children,
        // and performItemClick hands it to the grid's item-click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Starts the screen the last tap asked for, as Android would. */
    private static Activity open(Activity from, Class<? extends Activity> screen) {
        // Each call consumes one recorded intent, so an open must come right after the tap that
        // caused it, in the same order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertTab(Activity weiFu, String title, int add, String one, String two, String oneText,
                                  String twoText) {
        assertEquals(title, ((TextView) weiFu.findViewById(R.id.txt_head_title)).getText().toString());
        assertEquals(add, weiFu.findViewById(R.id.imageview_add).getVisibility());
        assertEquals(Color.parseColor(one), ((ColorDrawable) weiFu.findViewById(R.id.view_one).getBackground()).getColor());
        assertEquals(Color.parseColor(two), ((ColorDrawable) weiFu.findViewById(R.id.view_two).getBackground()).getColor());
        assertEquals(Color.parseColor(oneText), ((TextView) weiFu.findViewById(R.id.tv_account_number)).getCurrentTextColor());
        assertEquals(Color.parseColor(twoText), ((TextView) weiFu.findViewById(R.id.tv_shortcut)).getCurrentTextColor());
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as fragment transactions, which
        // commit asynchronously, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
