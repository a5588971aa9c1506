/*
 * Checks that the guide entry on MoreActivity opens GuideActivity. The guide shows the title
 * "新手引导" and loads the page address saved under "novice" in SharedPreferencesMgr into its WebView.
 * The test writes that value itself, then passes the started intent on to build the guide screen.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends BackendCase {

    @Test
    public void moreOpensTheGuidePageSavedAsNovice() {
        signIn();
        // saved by MainActivity from AppEncryption/page_url
        SharedPreferencesMgr.setString("novice", "http://admin.homestay.example/pages/novice.html");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Clicking guideLayout only starts GuideActivity. The test builds that screen from the
        // captured intent.
        more.findViewById(R.id.guideLayout).performClick();
        Intent started = shadowOf(more).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started).setup().get();
        assertEquals("新手引导", ((TextView) guide.findViewById(R.id.title)).getText().toString());
        // The WebView must load the saved "novice" address exactly as stored.
        assertEquals("http://admin.homestay.example/pages/novice.html",
                shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
