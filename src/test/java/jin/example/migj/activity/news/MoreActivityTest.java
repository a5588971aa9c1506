package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.LoginActivity;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest extends BackendCase {

    @Test
    public void signOutAsksThenShowsTheLoginForm() {
        signIn();
        SharedPreferencesMgr.setString("loginType", "1");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.signOutBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();

        assertTrue(more.isFinishing());
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(more).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, SharedPreferencesMgr.getInt("IsLogin", 111));
        assertEquals("0", SharedPreferencesMgr.getString("loginType", ""));
        assertEquals("", SharedPreferencesMgr.getString("id", USER_ID));
        assertEquals("", SharedPreferencesMgr.getString("binding", "1"));

        // the next start shows the form again, the phone filled in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        assertFalse(login.isFinishing());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
    }
}
