/*
 * Checks the "me" tab of the main screen. meTab opens the tab and waits until the suite list reply
 * has set ManagerFragment.isRoom and the keeper distance has been requested, then drains the
 * permission intents. The tests then check that each row starts its screen and that the contact
 * row dials the keeper with or without the phone permission. They also check that a refused suite
 * list is requested only twice, that an account without a suite refuses repairs and contact, and
 * that the notice badge follows the unread count.
 */
package jin.example.migj.activity.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.ArgreeActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.PropertyActivity;
import jin.example.migj.activity.WiFiPwdActivity;
import jin.example.migj.activity.news.BillActivity;
import jin.example.migj.activity.news.FailureDeclareActivity;
import jin.example.migj.activity.news.GuideActivity;
import jin.example.migj.activity.news.HouseActivity;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.activity.news.MoreActivity;
import jin.example.migj.activity.news.MySuiteActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.view.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class ManagerFragmentTest extends BackendCase {

    /**
     * The controller is kept so that the badge test can pause and resume the same screen.
     */
    private ActivityController<MainActivity> controller;

    /** The main screen on the "me" tab, once the suite list has set isRoom to the expected value. */
    private MainActivity meTab(final boolean room) throws Exception {
        // isRoom is first set to the opposite value, so the wait can end only after the suite-list
        // reply has written it; a value left by an earlier test cannot satisfy it.
        ManagerFragment.isRoom = !room;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_manager_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait also needs the keeper-distance request to have been sent, which the
                // contact test relies on.
                return ManagerFragment.isRoom == room && backend.requests().contains("/api/housekeeper/distance");
            }
        });
        // the permission requests of the tabs
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    private static String opened(MainActivity main, int row) {
        // Returns the class of the next started activity; if the tap starts nothing,
        // getNextStartedActivity returns null and this throws.
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        signIn();
        MainActivity main = meTab(true);
        // rows and screens are parallel arrays paired by index; nameText and avatar both open
        // PersonMageActivity.
        int[] rows = {R.id.houseLayout, R.id.roomLayout, R.id.billLayout, R.id.failureLayout, R.id.WiFiLayout,
                R.id.feedbackLayout, R.id.ll_wfmanagement, R.id.moreLayout, R.id.nameText, R.id.avatar, R.id.messageImg};
        Class<?>[] screens = {HouseActivity.class, MySuiteActivity.class, BillActivity.class,
                FailureDeclareActivity.class, WiFiPwdActivity.class, ArgreeActivity.class, GuideActivity.class,
                MoreActivity.class, PersonMageActivity.class, PersonMageActivity.class, PropertyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), opened(main, rows[i]));
        }
        // The name row shows the signed-in account's phone number.
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.nameText)).getText().toString());
    }

    /** Taps the contact row until the keeper dialog shows, then dials; returns the intent the tab starts. */
    private Intent callKeeper() throws Exception {
        signIn();
        final MainActivity main = meTab(true);
        // The tap is repeated inside the poll because it brings up the keeper CustomDialog only
        // after the tab has what it needs; earlier taps leave no such dialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                main.findViewById(R.id.contactLayout).performClick();
                return ShadowDialog.getLatestDialog() instanceof CustomDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("管家", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The positive button places the call, so the next started intent is the dial.
        dialog.findViewById(R.id.dialog_positive).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void contactKeeperCallsTheSuitesKeeper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = callKeeper();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With CALL_PHONE granted the intent is ACTION_CALL; the next test denies it and expects
        // ACTION_DIAL to the same tel: number.
        assertEquals("tel:13700137000", call.getDataString());
    }

    @Test
    public void withoutThePhonePermissionTheKeeperIsDialled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        Intent dial = callKeeper();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137000", dial.getDataString());
    }

    @Test
    public void aRefusedSuiteListIsAskedOnce() throws Exception {
        signIn();
        // Account 9 is refused by the server, so the suite list comes back refused and isRoom is
        // expected to become false.
        SharedPreferencesMgr.setString("id", "9"); // an account the server no longer knows
        meTab(false);
        // Outstanding requests are allowed to finish before counting, so that a retry would show
        // up as a third request.
        finishRequests();
        // once by the main screen, once by the tab
        assertEquals(2, Collections.frequency(backend.requests(), "/tenant.php/home/Tenant/suite_list"));
    }

    @Test
    public void withoutSuiteRepairsAndContactRefuse() throws Exception {
        // Account 2 is set without signIn and has no suite bound, so the tab must become isRoom
        // false.
        SharedPreferencesMgr.setString("id", "2");
        SharedPreferencesMgr.setString("token", "tk2e5f6g7h");
        MainActivity main = meTab(false);
        // The pause gives the remaining background replies time to arrive, and the idle runs what
        // they posted, before the rows are tapped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.failureLayout).performClick();
        assertEquals("您还未绑定套间，不能报修故障", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.contactLayout).performClick();
        assertEquals("您还未绑定套间，不能联系管家", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity or shows a CustomDialog.
        assertNull(shadowOf(main).getNextStartedActivity());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof CustomDialog);
        }
    }

    @Test
    public void noticeBadgeCountsUnreadNotices() throws Exception {
        signIn();
        MainActivity main = meTab(true);
        final TextView badge = (TextView) main.findViewById(R.id.property_notice_status);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        // The badge shows the number of unread notices, two here.
        assertEquals("2", badge.getText().toString());

        JSONArray notices = backend.data.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            // Setting every notice's status to "2" leaves no unread ones, so after pause and
            // resume the tab asks again and hides the badge.
            notices.getJSONObject(i).put("status", "2");
        }
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.GONE;
            }
        });
    }
}
