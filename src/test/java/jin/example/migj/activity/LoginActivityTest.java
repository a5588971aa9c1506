/*
 * Tests LoginActivity through its form. typeAndLogin builds the screen, types a phone and password
 * and taps login, and each test then waits on the outcome. A right password finishes the screen,
 * starts MainActivity and saves id, token, username and IsLogin. Refusals and unreadable replies
 * show a toast and start nothing, and saved login preferences skip the form entirely.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendCase {

    private LoginActivity typeAndLogin(String phone, String password) {
        // A fresh screen is built on every call, so one test can try several inputs, each on its
        // own screen.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_re)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordSignsInAndOpensTheMainScreen() throws Exception {
        final LoginActivity activity = typeAndLogin(PHONE, PASSWORD);
        waitForFinish(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(USER_ID, SharedPreferencesMgr.getString("id", ""));
        assertEquals(TOKEN, SharedPreferencesMgr.getString("token", ""));
        assertEquals(PHONE, SharedPreferencesMgr.getString("username", ""));
        // The same value that signIn writes.
        assertEquals(111, SharedPreferencesMgr.getInt("IsLogin", 0));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity activity = typeAndLogin(PHONE, "654321");
        waitForToast("账号或密码错误");
        assertEquals(0, SharedPreferencesMgr.getInt("IsLogin", 0));
        // null means the screen started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreadableReplyEndsTheSpinnerWithTheNetworkToast() throws Exception {
        // The login check gets the broken page, which the app cannot read as a reply.
        backend.replyOnce("/api/AppEncryption/login_check", BROKEN);
        LoginActivity activity = typeAndLogin(PHONE, PASSWORD);
        waitForToast("网络连接异常,请稍候再试");
        // The spinner has to close on the failure path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void phoneIsCheckedBeforeAnyRequest() {
        typeAndLogin("", PASSWORD);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits, one short of the eleven in PHONE, triggers the format toast rather than the
        // empty-field one.
        typeAndLogin("1380013800", PASSWORD);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // Both refusals happened without contacting the backend.
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void savedLoginSkipsTheForm() {
        signIn();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen finishes during setup with no wait, so the saved preferences alone decide
        // this, without a login request.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
