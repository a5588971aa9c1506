/*
 * Drives RegisterActivity through getting an SMS code, registering and then logging in as the new
 * user, against the BackendCase backend, which stores codes and users so the test can read them
 * back with backend.find. The activity field is assigned at the start of each test; type and fill
 * act on it, and fill also taps register, so each fill call is one submit. Registering leaves the
 * id and username in SharedPreferencesMgr, and LoginActivity reads the username back to prefill
 * the phone.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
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
public class RegisterActivityTest extends BackendCase {
    /**
     * A number with no user yet, unlike PHONE, which formChecksAndRefusals expects to be
     * registered already.
     */
    private static final String NEW_PHONE = "13700001111";

    /**
     * Must be assigned before type or fill is called.
     */
    private RegisterActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void fill(String phone, String pass, String pass2, String code) {
        type(R.id.register_phone, phone);
        type(R.id.register_pass, pass);
        type(R.id.register_pass2, pass2);
        type(R.id.register_code, code);
        activity.findViewById(R.id.register).performClick();
    }

    @Test
    public void codeThenRegisterThenTheNewUserLogsIn() throws Exception {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(R.id.register_phone, NEW_PHONE);
        activity.findViewById(R.id.register_get).performClick();
        waitForToast("验证码发送成功，请注意查收");
        // the button counts down from 60
        int left = Integer.parseInt(((TextView) activity.findViewById(R.id.register_get)).getText().toString());
        assertTrue(left > 50 && left <= 60);
        activity.findViewById(R.id.register_get).performClick();
        assertEquals("60s后重新发送验证码", ShadowToast.getTextOfLatestToast());

        // The code comes from the backend's sms_codes record, as a user would read it from the
        // SMS.
        String code = backend.find("sms_codes", "username", NEW_PHONE).getString("code");
        // The password's & and + check that these characters reach the backend intact: it is
        // stored exactly as typed.
        fill(NEW_PHONE, "ab&c+1", "ab&c+1", code);
        waitForToast("注册成功");
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = backend.find("users", "username", NEW_PHONE);
        assertEquals("ab&c+1", user.getString("password"));
        assertEquals(user.getString("user_id"), SharedPreferencesMgr.getString("id", ""));
        assertEquals(NEW_PHONE, SharedPreferencesMgr.getString("username", ""));

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(NEW_PHONE, ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
        ((EditText) login.findViewById(R.id.login_re)).setText("ab&c+1");
        login.findViewById(R.id.login).performClick();
        waitForFinish(login);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.getString("token"), SharedPreferencesMgr.getString("token", ""));
    }

    @Test
    public void unreadableRepliesEndTheSpinnerWithTheNetworkToast() throws Exception {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        backend.replyOnce("/tenant.php/home/index/register_sms", BROKEN);
        type(R.id.register_phone, NEW_PHONE);
        activity.findViewById(R.id.register_get).performClick();
        waitForToast("网络连接异常,请稍候再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both failures show the same text, so resetting keeps the second wait from being met by
        // the first toast.
        ShadowToast.reset();
        backend.replyOnce("/tenant.php/home/index/register_check", BROKEN);
        fill(NEW_PHONE, "secret1", "secret1", "123456");
        waitForToast("网络连接异常,请稍候再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formChecksAndRefusals() throws Exception {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The phone is filled every time, so the checks walked here are password empty, passwords
        // differ, then code empty.
        fill(NEW_PHONE, "", "", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        fill(NEW_PHONE, "secret1", "secret2", "123456");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        fill(NEW_PHONE, "secret1", "secret1", "");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // All three field failures are caught before anything is sent.
        assertTrue(backend.requests().isEmpty());

        // a code nobody sent, then a phone already registered
        fill(NEW_PHONE, "secret1", "secret1", "000000");
        waitForToast("验证码错误");
        assertNull(backend.find("users", "username", NEW_PHONE));
        // PHONE comes from BackendCase and is already registered.
        type(R.id.register_phone, PHONE);
        activity.findViewById(R.id.register_get).performClick();
        waitForToast("该手机号已注册");
        // The button keeps its label after the refusal, so no countdown started.
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.register_get)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
