/*
 * Drives the WeChat tiles of LoginActivity and PersonMageActivity under Robolectric and hands the
 * intent each tap starts to a newly built WXEntryActivity. It then checks that a denied answer
 * finishes that activity with the "微信授权失败" toast. It also checks that nothing is stored: no login
 * locally, and no binding in the backend state that BackendCase provides.
 */
package jin.example.migj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.LoginActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.http.SharedPreferencesMgr;

/** WeChat is not installed here: its answer to a sign-in or a binding comes back denied. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends BackendCase {

    /** Taps the WeChat tile and lets the answer reach WXEntryActivity as the SDK sends it. */
    private static WXEntryActivity tapAndAnswer(Activity screen, int tile) {
        screen.findViewById(tile).performClick();
        // The assert checks that the intent the click started targets WXEntryActivity; that same
        // intent then becomes the launch intent of the built activity.
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void deniedSignInComesBackToTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WXEntryActivity entry = tapAndAnswer(login, R.id.login_weixin);
        assertTrue(entry.isFinishing());
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // Both stored values are still at their defaults, so a denied sign-in leaves no session
        // behind.
        assertEquals(0, SharedPreferencesMgr.getInt("IsLogin", 0));
        assertEquals("", SharedPreferencesMgr.getString("token", ""));
    }

    @Test
    public void deniedBindingLeavesTheProfileUnbound() throws Exception {
        signIn();
        // Stored before the profile is built, because setup() runs the creation of
        // PersonMageActivity with whatever the preferences hold at that point.
        SharedPreferencesMgr.setString("loginType", "1");
        PersonMageActivity profile = Robolectric.buildActivity(PersonMageActivity.class).setup().get();
        WXEntryActivity entry = tapAndAnswer(profile, R.id.personmage_weibindingn);
        assertTrue(entry.isFinishing());
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        // Unlike a denied sign-in, which goes on to LoginActivity, a denied binding starts
        // nothing, so the user stays on the profile screen.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(profile.isFinishing());
        // Reads the user back from the backend state: the binding flag is still "0" and the openid
        // is still empty.
        assertEquals("0", backend.find("users", "user_id", USER_ID).getString("weixin_building"));
        assertEquals("", backend.find("users", "user_id", USER_ID).getString("wechat_openid"));
    }
}
