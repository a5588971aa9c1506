/*
 * Checks the activity tab and the house tab of the main screen, which share one routine that
 * differs only in the tab button, preference key, page address and detail screen. The routine
 * waits until the tab's page address is stored in preferences, opens the tab and checks that its
 * web view loads that page. A link tapped there starts a separate web screen with the link as its
 * url extra. That screen opens inner links in place, and its share popup dims the window until it
 * is cancelled.
 */
package jin.example.migj.activity.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.news.DynamicWebViewActivity;
import jin.example.migj.activity.news.HouseWebViewActivity;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.http.SharedPreferencesMgr;

/** The activity tab (DynamicFrament) and the house tab (HousFragment, the same class with its own page). */
@RunWith(RobolectricTestRunner.class)
public class DynamicFramentTest extends BackendCase {

    /**
     * Two web screens are involved: the tab's web view, which hands any link off to the detail
     * screen, and the detail screen's own web view, which loads links itself and owns the share
     * popup.
     */
    private static void pageLinkOpensAndShares(int tab, final String key, String page, Class<? extends Activity> web)
            throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is opened only once the key holds a non-empty value, because the page it loads
        // is the address asserted below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SharedPreferencesMgr.getString(key, "").equals("");
            }
        });
        main.findViewById(tab).performClick();
        // Runs the work that the tap queued on the main looper before the web view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = (WebView) main.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        String link = page + "?id=7";
        // Returning true means the tab's web view does not follow the link itself; the next
        // started intent must be the detail screen carrying the link.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(web.getName(), open.getComponent().getClassName());
        assertEquals(link, open.getStringExtra("url"));
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue; // the permission requests of the main screen
        }

        // The detail screen is built from the very intent the tab started, so its url extra is
        // what it loads first.
        Activity detail = Robolectric.buildActivity(web, open).setup().get();
        WebView detailPage = (WebView) detail.findViewById(R.id.webview);
        assertEquals(link, shadowOf(detailPage).getLastLoadedUrl());
        // a link inside the page opens in the same web view
        assertTrue(shadowOf(detailPage).getWebViewClient().shouldOverrideUrlLoading(detailPage, page + "?id=8"));
        assertEquals(page + "?id=8", shadowOf(detailPage).getLastLoadedUrl());
        ArrayList<View> share = new ArrayList<View>();
        detail.getWindow().getDecorView().findViewsWithText(share, "分享", View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // While the share popup shows, the detail window's alpha drops to 0.7.
        assertEquals(0.7f, detail.getWindow().getAttributes().alpha, 0.01f);
        // the link shared is the page opened; WeChat is not installed, so nothing opens
        assertEquals(link, SharedPreferencesMgr.getString("url", ""));
        popup.getContentView().findViewById(R.id.weixf).performClick();
        popup.getContentView().findViewById(R.id.weixq).performClick();
        // Neither WeChat button starts an activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        popup.getContentView().findViewById(R.id.cancle).performClick();
        assertFalse(popup.isShowing());
        // Cancelling closes the popup and restores the window alpha to 1.
        assertEquals(1f, detail.getWindow().getAttributes().alpha, 0.01f);
    }

    @Test
    public void activityTabShowsItsPageAndALinkOpensTheSharablePage() throws Exception {
        // The activity tab reads its page address from the "activity" key; the house tab below
        // reads it from "house".
        pageLinkOpensAndShares(R.id.main_dynamic_btn, "activity", "http://app.example/pages/activity.html",
                DynamicWebViewActivity.class);
    }

    @Test
    public void houseTabShowsItsPageAndALinkOpensTheSharablePage() throws Exception {
        pageLinkOpensAndShares(R.id.main_home_page_btn, "house", "http://app.example/pages/house.html",
                HouseWebViewActivity.class);
    }
}
