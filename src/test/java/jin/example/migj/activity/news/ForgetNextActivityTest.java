/*
 * Tests ForgetNextActivity, the second step of a password reset. It receives the phone and the
 * code as "userName" and "code" extras, takes a new password twice, and sends it to reset_password
 * when forgetBtn is clicked. open builds the screen into the shared field, so every test calls it
 * before submit. The tests cover a reset with a code obtained from the first step, an unreadable
 * reply, and the local checks followed by a wrong code.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import jin.example.migj.activity.ForgetActivity;
import jin.example.migj.activity.ForgetActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ForgetNextActivityTest extends BackendCase {

    /**
     * Set by open and read by submit.
     */
    private ForgetNextActivity activity;

    private void submit(String pass, String pass2) {
        ((EditText) activity.findViewById(R.id.newpass_pass)).setText(pass);
        ((EditText) activity.findViewById(R.id.newpass_pass2)).setText(pass2);
        activity.findViewById(R.id.forgetBtn).performClick();
    }

    /** The second step gets the phone and the code the user typed on the first. */
    private void open(String code) {
        Intent intent = new Intent().putExtra("userName", PHONE).putExtra("code", code);
        activity = Robolectric.buildActivity(ForgetNextActivity.class, intent).setup().get();
    }

    @Test
    public void secondStepSetsTheNewPassword() throws Exception {
        // Gets a real code by driving ForgetActivity through ForgetActivityTest.requestCode, so
        // the backend accepts it.
        open(ForgetActivityTest.requestCode(Robolectric.buildActivity(ForgetActivity.class).setup().get(), PHONE));
        // The "&" and "+" in the password must reach the backend unchanged, because the stored
        // password is compared as typed.
        submit("ab&c+1", "ab&c+1");
        waitForFinish(activity);
        assertEquals("ab&c+1", backend.find("users", "username", PHONE).getString("password"));
    }

    @Test
    public void unreadableReplyEndsTheSpinnerWithTheNetworkToast() throws Exception {
        open("123456");
        // Only this reset request gets an unreadable reply.
        backend.replyOnce("/tenant.php/home/index/reset_password", BROKEN);
        submit("newpass2", "newpass2");
        waitForToast("网络连接异常,请稍候再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The screen stays open after the network toast, so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checksAndAWrongCode() throws Exception {
        open("000000");
        // Checks run in order: password, confirmation, then whether the two match. Each one stops
        // before any request.
        submit("", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        submit("newpass2", "");
        assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
        submit("newpass2", "newpass3");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // None of the failed checks reached the backend.
        assertTrue(backend.requests().isEmpty());
        // Matching passwords are sent, but the code "000000" is refused. The stored password is
        // still PASSWORD.
        submit("newpass2", "newpass2");
        waitForToast("验证码错误");
        assertEquals(PASSWORD, backend.find("users", "username", PHONE).getString("password"));
    }
}
