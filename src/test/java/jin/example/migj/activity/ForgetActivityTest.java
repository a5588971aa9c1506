/*
 * Tests the password reset screen. requestCode asks the backend for an SMS code and reads it back
 * from the backend's "sms_codes" records, and the reset form is then filled with that code and a
 * new password. logsIn reuses the real login screen to show which password the backend now
 * accepts. The form checks run from a table, each asserting its toast before any request is sent.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest extends BackendCase {

    /**
     * Set at the start of each test; type() reads it, so the screen must be built first.
     */
    private ForgetActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for a reset code for the phone on the real screen and returns the code the stand-in sent. */
    public static String requestCode(ForgetActivity activity, String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.forget_phone)).setText(phone);
        activity.findViewById(R.id.forget_get).performClick();
        waitForToast("验证码发送成功，请注意查收");
        // Reads the code for that phone from the backend's records, the same code a text message
        // would carry, not from the app.
        return backend.find("sms_codes", "username", phone).getString("code");
    }

    /** Signs in on the real login screen; true when it opens the main screen. */
    static boolean logsIn(String phone, String password) throws Exception {
        // Clearing toasts first lets the wait below tell a fresh refusal from a toast left
        // earlier.
        ShadowToast.reset();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_re)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends on either outcome: the screen finishing means success, and any toast means
                // refusal.
                return login.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return login.isFinishing();
    }

    @Test
    public void codeThenNewPasswordReplacesTheOldOne() throws Exception {
        activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        String code = requestCode(activity, PHONE);
        type(R.id.forget_code, code);
        // The stored-password check below compares the exact string, so the & and + have to reach
        // the backend unchanged.
        type(R.id.newpass_pass, "ab&c+1");
        type(R.id.newpass_pass2, "ab&c+1");
        activity.findViewById(R.id.forget).performClick();
        waitForFinish(activity);
        assertEquals(PHONE, SharedPreferencesMgr.getString("username", ""));
        // The old password is now refused with the backend's message.
        assertFalse(logsIn(PHONE, PASSWORD));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("ab&c+1", backend.find("users", "username", PHONE).getString("password"));
        assertTrue(logsIn(PHONE, "ab&c+1"));
    }

    @Test
    public void unreadableRepliesEndTheSpinnerWithTheNetworkToast() throws Exception {
        activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        backend.replyOnce("/tenant.php/home/index/forget_send_sms", BROKEN);
        type(R.id.forget_phone, PHONE);
        activity.findViewById(R.id.forget_get).performClick();
        waitForToast("网络连接异常,请稍候再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        backend.replyOnce("/tenant.php/home/index/reset_password", BROKEN);
        type(R.id.forget_code, "123456");
        type(R.id.newpass_pass, "ab&c+1");
        type(R.id.newpass_pass2, "ab&c+1");
        activity.findViewById(R.id.forget).performClick();
        waitForToast("网络连接异常,请稍候再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formChecksAndRefusals() throws Exception {
        activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        // Each row holds code, password, confirmation and the expected toast. Each row fails
        // exactly one check; for example, "12345" is five characters and trips the six-character
        // minimum.
        String[][] cases = {
                {"", "newpass1", "newpass1", "验证码不能为空"},
                {"123456", "", "", "密码不能为空"},
                {"123456", "newpass1", "", "确认密码不能为空"},
                {"123456", "12345", "12345", "密码长度不能小于6位"},
                {"123456", "newpass1", "newpass2", "两次密码输入不一致"}};
        type(R.id.forget_phone, PHONE);
        for (String[] c : cases) {
            type(R.id.forget_code, c[0]);
            type(R.id.newpass_pass, c[1]);
            type(R.id.newpass_pass2, c[2]);
            activity.findViewById(R.id.forget).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Neither opening the screen nor any of the five refusals sent a request.
        assertTrue(backend.requests().isEmpty());

        // an unknown phone gets no code; a wrong code leaves the password as it was
        type(R.id.forget_phone, "13711112222");
        activity.findViewById(R.id.forget_get).performClick();
        waitForToast("该手机号未注册");
        String code = requestCode(activity, PHONE);
        // Chooses a code that is certain to differ from the one sent.
        type(R.id.forget_code, code.equals("000000") ? "000001" : "000000");
        type(R.id.newpass_pass, "ab&c+1");
        type(R.id.newpass_pass2, "ab&c+1");
        activity.findViewById(R.id.forget).performClick();
        waitForToast("验证码错误");
        // After the wrong code, the seeded password is unchanged.
        assertEquals(PASSWORD, backend.find("users", "username", PHONE).getString("password"));
    }
}
