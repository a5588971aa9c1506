/*
 * Tests MainActivity under Robolectric against the BackendCase backend. On start it stores the
 * profile, push tags and page URLs in SharedPreferencesMgr, runs a version check that may show an
 * UpDialog, and may show a CustomDialog asking for notifications. Its four tabs swap fragments,
 * and broadcasts show badges that the tabs clear. Results that depend on replies are awaited with
 * waitFor and waitForPref. Tab clicks and broadcasts are settled by idling the main looper. start
 * signs in and builds a new activity each time, so several tests start more than once and use
 * shown to pick the latest dialog of a type.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.news.fragment.DynamicFrament;
import jin.example.migj.activity.news.fragment.HousFragment;
import jin.example.migj.activity.news.fragment.LockNewFragment;
import jin.example.migj.activity.news.fragment.ManagerFragment;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.view.CustomDialog;
import jin.example.migj.whilte.UpDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendCase {


    /**
     * Each call signs in again and sets up a new MainActivity. Earlier instances are left as they
     * are, so the dialogs they showed stay in ShadowDialog's list.
     */
    private static MainActivity start() {
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The stored value is compared with an empty default, so waiting for "" would pass at once;
     * callers wait for non-empty values.
     */
    private static void waitForPref(final String key, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(SharedPreferencesMgr.getString(key, ""));
            }
        });
    }

    /** The shown dialogs of this type, the latest last. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Goes through every shown dialog and overwrites the match each time, so the last one of
        // that type in show order is returned, or null if none matches.
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    private static UpDialog waitForUpdate(JSONObject version) throws Exception {
        // Edits the backend's version record for firmware "4" before starting, so the start-up
        // check sees this version and force flag.
        backend.find("versions", "firmware", "4").put("version", version.getString("version"))
                .put("force", version.getString("force"));
        start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Evaluated again on each check, since the dialog appears only after the version
                // reply is handled.
                return shown(UpDialog.class) != null;
            }
        });
        return shown(UpDialog.class);
    }

    @Test
    public void startSavesProfileTagsAndPages() throws Exception {
        // Tags are reset to an empty set, so the assertion below sees only tags set during this
        // start.
        JPushInterface.tags = Collections.emptySet();
        start();
        // Once idenChange is written the profile reply has been handled, so the other profile
        // prefs are read without waiting for each.
        waitForPref("idenChange", "1");
        assertEquals("3", SharedPreferencesMgr.getString("complete", ""));
        assertEquals("张三", SharedPreferencesMgr.getString("name", ""));
        assertEquals("1", SharedPreferencesMgr.getString("usernameChange", ""));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any non-empty "tage" value marks the tag step done; its exact form is not
                // checked, only the tags handed to JPushInterface.
                return !SharedPreferencesMgr.getString("tage", "").equals("");
            }
        });
        assertEquals(new HashSet<String>(Arrays.asList("11", "12")), JPushInterface.tags);
        // Only novice is waited for; activity and house are read right after it and are expected
        // to be stored by then.
        waitForPref("novice", "http://app.example/pages/novice.html");
        assertEquals("http://app.example/pages/activity.html", SharedPreferencesMgr.getString("activity", ""));
        assertEquals("http://app.example/pages/house.html", SharedPreferencesMgr.getString("house", ""));
    }

    @Test
    public void completeDecidesWhatTheProfileMayStillChange() throws Exception {
        // Each row gives the complete value written to the user record, then the expected
        // usernameChange and idenChange. For comparison, the default record gives complete 3 with
        // both set to 1.
        String[][] cases = {{"0", "0", "0"}, {"1", "1", "0"}, {"2", "0", "1"}};
        for (String[] c : cases) {
            backend.find("users", "user_id", USER_ID).put("complete", c[0]);
            // Cleared each round so waitForPref cannot pass on the value left by the round before,
            // such as "0" from row one when row two also expects "0".
            SharedPreferencesMgr.setString("idenChange", "");
            start();
            waitForPref("idenChange", c[2]);
            assertEquals(c[0], SharedPreferencesMgr.getString("complete", ""));
            assertEquals(c[1], SharedPreferencesMgr.getString("usernameChange", ""));
        }
    }

    @Test
    public void eachResumeSavesTheServersToken() throws Exception {
        signIn();
        // Starting from a stale token means the wait proves the start replaced it with TOKEN.
        SharedPreferencesMgr.setString("token", "stale");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForPref("token", TOKEN);
        backend.find("users", "user_id", USER_ID).put("token", "tk9z8y7x6w");
        // The activity is paused and resumed, not recreated, and it must still fetch and store the
        // changed token.
        main.pause().resume();
        waitForPref("token", "tk9z8y7x6w");
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        UpDialog dialog = waitForUpdate(new JSONObject().put("version", "26").put("force", "no"));
        // text is static on UpDialog, so it is read through the class rather than the dialog
        // instance.
        assertEquals("1.修复已知问题\n2.开门更快", UpDialog.text.getText().toString());
        // With force "no" the back control is visible.
        assertEquals(View.VISIBLE, dialog.back.getVisibility());
        dialog.findViewById(R.id.up_dialog_sure).performClick();
        // The download Intent is started from the application context, so it is read from the
        // application's shadow and not the activity's.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app.example/download/tenant-26.apk", view.getDataString());
        // A dialog that is not forced closes after confirming, unlike the forced one below.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeLeftAndNotNewerShowsNothing() throws Exception {
        UpDialog dialog = waitForUpdate(new JSONObject().put("version", "27").put("force", "yes"));
        // A forced update hides the back control, cannot be cancelled, and stays showing after the
        // download Intent is started.
        assertEquals(View.GONE, dialog.back.getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.up_dialog_sure).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());

        // Clears the recorded dialogs so shown cannot return the forced dialog from the earlier
        // start.
        ShadowDialog.reset();
        // Version 25 must not count as newer, so this start should show no update dialog.
        backend.find("versions", "firmware", "4").put("version", "25");
        start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Seeing the request only proves it was sent, not handled, which is why the test
                // sleeps and idles the looper before asserting that nothing showed.
                return backend.requests().contains("/api/AppEncryption/version_control");
            }
        });
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(UpDialog.class));
    }

    @Test
    public void notificationPromptOpensSettingsOrStops() {
        Context app = RuntimeEnvironment.getApplication();
        // With notifications disabled, start shows the CustomDialog prompt without any wait.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = start();
        CustomDialog prompt = shown(CustomDialog.class);
        prompt.findViewById(R.id.dialog_positive).performClick();
        // The positive button opens system settings and closes the prompt.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(prompt.isShowing());

        // The positive choice does not stop later prompts; the next start shows a new one.
        start();
        CustomDialog again = shown(CustomDialog.class);
        assertTrue(again != prompt && again.isShowing());
        // The negative choice stores isOpen false. After that a start shows no new prompt, so
        // shown still returns this same dialog.
        again.findViewById(R.id.dialog_negative).performClick();
        assertFalse(SharedPreferencesMgr.getBoolean("isOpen", true));
        start();
        assertSame(again, shown(CustomDialog.class));
    }

    @Test
    public void eachTabShowsItsFragmentAndKeepsTheOthers() {
        MainActivity main = start();
        int[] tabs = {R.id.main_unlock_btn, R.id.main_dynamic_btn, R.id.main_home_page_btn, R.id.main_manager_btn};
        Class<?>[] types = {LockNewFragment.class, DynamicFrament.class, HousFragment.class, ManagerFragment.class};
        // The first round records each tab's fragment so the second round can check that the same
        // instance comes back.
        Fragment[] seen = new Fragment[4];
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                main.findViewById(tabs[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Fragment visible = null;
                for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                    if (fragment.isVisible()) {
                        // Exactly one fragment may be visible at a time; a second visible one
                        // fails here.
                        assertNull(visible);
                        visible = fragment;
                    }
                }
                assertEquals(types[i], visible.getClass());
                assertTrue(main.findViewById(tabs[i]).isSelected());
                if (round == 1) {
                    assertSame(seen[i], visible);
                }
                seen[i] = visible;
            }
        }
        // After two rounds there are still four fragments, so tabs hide and show fragments instead
        // of adding new ones.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void broadcastsShowTheBadgesAndTheTabClearsThem() {
        signIn();
        // Setting isActivityShow before setup makes the activity badge visible on start.
        SharedPreferencesMgr.setBoolean("isActivityShow", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View activityBadge = main.findViewById(R.id.dynamic_notice_status);
        View houseBadge = main.findViewById(R.id.house_notice_status);
        assertEquals(View.VISIBLE, activityBadge.getVisibility());
        assertEquals(View.GONE, houseBadge.getVisibility());
        main.findViewById(R.id.main_dynamic_btn).performClick();
        // Tapping the activity tab hides its badge and clears the flag.
        assertEquals(View.GONE, activityBadge.getVisibility());
        assertFalse(SharedPreferencesMgr.getBoolean("isActivityShow", true));

        // The broadcasts take effect only once the main looper is idled.
        main.sendBroadcast(new Intent("send.house.message"));
        main.sendBroadcast(new Intent("send.activity.message"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, houseBadge.getVisibility());
        assertEquals(View.VISIBLE, activityBadge.getVisibility());
        // The home tab clears only the house badge; the activity badge stays.
        main.findViewById(R.id.main_home_page_btn).performClick();
        assertEquals(View.GONE, houseBadge.getVisibility());
        assertEquals(View.VISIBLE, activityBadge.getVisibility());
    }

    @Test
    public void backGoesToTheShownTabFirst() throws Exception {
        final MainActivity main = start();
        // Waits for the stored activity URL before opening the tab that shows it.
        waitForPref("activity", "http://app.example/pages/activity.html");
        main.findViewById(R.id.main_dynamic_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) main.findViewById(R.id.webview);
        assertNotNull(page);
        // Two history entries give the WebView one step to go back.
        shadowOf(page).pushEntryToHistory("http://app.example/pages/activity.html");
        shadowOf(page).pushEntryToHistory("http://app.example/pages/activity.html#2");
        // The first back press goes back in the WebView and keeps the activity. The second finds
        // no history, calls goBack no more, and finishes the activity.
        main.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadableRepliesLeaveTheMainScreenAndItsTabRunning() throws Exception {
        // Each start-up request gets one unreadable reply.
        String[] paths = {"/tenant.php/home/Tenant/info", "/tenant.php/home/Tenant/suite_list",
                "/api/AppEncryption/version_control", "/api/AppEncryption/page_url"};
        for (String path : paths) {
            backend.replyOnce(path, BROKEN);
        }
        MainActivity main = start();
        // Setup must survive all four broken replies.
        assertEquals("[]", crashes());
        // The manager tab asks for suite_list again and for notice_user, so each gets another
        // broken reply.
        backend.replyOnce(paths[1], BROKEN);
        backend.replyOnce("/tenant.php/home/index/notice_user", BROKEN);
        main.findViewById(R.id.main_manager_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", crashes());
        shadowOf(Looper.getMainLooper()).idle();
        // With the notice reply unreadable, the property badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.property_notice_status).getVisibility());
    }
}
