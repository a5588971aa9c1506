/*
 * Drives UpdatePwdActivity's old, new and repeated password fields and its confirm button. Local
 * checks on an empty old password, a short new one and two different entries must toast without
 * sending any request. The server then judges the old password: a right one changes the stored
 * password and finishes the screen, and a wrong one leaves both untouched.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest extends BackendCase {

    private UpdatePwdActivity activity;

    @Before
    public void open() {
        signIn();
        activity = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
    }

    private void submit(String old, String pass1, String pass2) {
        ((EditText) activity.findViewById(R.id.oldpass)).setText(old);
        ((EditText) activity.findViewById(R.id.pass1)).setText(pass1);
        ((EditText) activity.findViewById(R.id.pass2)).setText(pass2);
        activity.findViewById(R.id.sure).performClick();
    }

    @Test
    public void oldPasswordThenNewOne() throws Exception {
        // The password holds & and +, so the old one matches and the new one is stored as typed
        // only if these characters reach the backend unchanged.
        backend.find("users", "user_id", USER_ID).put("password", "ab&c+1");
        submit("ab&c+1", "xy&z+2", "xy&z+2");
        waitForToast("修改密码成功");
        assertTrue(activity.isFinishing());
        assertEquals("xy&z+2", backend.find("users", "user_id", USER_ID).getString("password"));
    }

    @Test
    public void checksAndAWrongOldPassword() throws Exception {
        // The local refusals are read at once from ShadowToast with no wait, so they must be shown
        // synchronously on the click.
        submit("", "changed1", "changed1");
        assertEquals("原密码不能为空！", ShadowToast.getTextOfLatestToast());
        // "12345" has five characters, one under the six-character minimum.
        submit(PASSWORD, "12345", "12345");
        assertEquals("密码长度不能少于6位数！", ShadowToast.getTextOfLatestToast());
        submit(PASSWORD, "changed1", "changed2");
        assertEquals("两次密码不相等！", ShadowToast.getTextOfLatestToast());
        // An empty request log proves that none of the three refusals above reached the backend.
        assertTrue(backend.requests().isEmpty());
        // A wrong old password passes every local check, so only the server can refuse it; the
        // screen must stay open and the stored password keep its old value.
        submit("654321", "changed1", "changed1");
        waitForToast("原密码错误");
        assertFalse(activity.isFinishing());
        assertEquals(PASSWORD, backend.find("users", "user_id", USER_ID).getString("password"));
    }
}
