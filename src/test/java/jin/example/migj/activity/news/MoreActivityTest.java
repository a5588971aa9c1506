/*
 * Exercises MoreActivity's suite binding and sign-out under Robolectric with the BackendCase
 * backend. Binding goes from the suite row to a popup's input item, then to a MyDialog whose code
 * field is the static MyDialog.roomcode. An accepted code opens a BindingRoomActivity built from
 * the Intent MoreActivity starts, and its bind button asks for confirmation before posting.
 * openCodeDialog sets the fields more and codeDialog that enter and bindingScreen use, so it must
 * run first in tests that use them. Sign-out clears the login preferences and starts
 * LoginActivity.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.BindingRoomActivity;
import jin.example.migj.activity.LoginActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.whilte.MyDialog;

/** MoreActivity: binding a suite by its code (suite row, MyDialog, BindingRoomActivity) and signing out. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest extends BackendCase {

    /**
     * Set by openCodeDialog and null in tests that do not call it.
     */
    private MoreActivity more;
    private Dialog codeDialog;

    /** Signs in with a complete profile and opens the code dialog from the suite row's popup. */
    private void openCodeDialog() {
        signIn();
        // These prefs let the suite row open the popup; with complete "1" the row opens a profile
        // prompt instead, as a test below shows.
        SharedPreferencesMgr.setString("complete", "3");
        SharedPreferencesMgr.setString("username_building", "1");
        more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.suiteLayout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_input).performClick();
        // The latest dialog after tapping the input item is taken to be the code dialog.
        codeDialog = ShadowDialog.getLatestDialog();
    }

    private void enter(String code) {
        // Toasts are reset so each check sees only the toast this entry produced.
        ShadowToast.reset();
        // The code is typed through the static MyDialog.roomcode, not looked up in codeDialog.
        MyDialog.roomcode.setText(code);
        codeDialog.findViewById(R.id.re_next).performClick();
    }

    /** Enters a valid code and opens the BindingRoomActivity that MoreActivity starts, once its room shows. */
    private BindingRoomActivity bindingScreen(String code) throws Exception {
        enter(code);
        // The dialog closes only for a code the backend accepts; refused codes leave it open.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !codeDialog.isShowing();
            }
        });
        Intent started = shadowOf(more).getNextStartedActivity();
        // MoreActivity passes the code as the bindingCode extra, the same extra bindingFor
        // supplies directly.
        assertEquals(code, started.getStringExtra("bindingCode"));
        final BindingRoomActivity binding = Robolectric.buildActivity(BindingRoomActivity.class, started).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty room number marks the room details as loaded.
                return ((TextView) binding.findViewById(R.id.binding_roomnum)).getText().length() > 0;
            }
        });
        return binding;
    }

    /** Taps the bind button and confirms "首次入住". */
    private static void bind(BindingRoomActivity binding) {
        binding.findViewById(R.id.binding).performClick();
        // The positive button of the confirmation dialog is the first-stay choice, which the first
        // test sees as first_stay "2".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void validCodeShowsTheRoomAndBindingMakesItTheTenantsSuite() throws Exception {
        openCodeDialog();
        // In the backend data, code 716403 is suite 103, as the assertions below show.
        final BindingRoomActivity binding = bindingScreen("716403");
        assertEquals("R00103", ((TextView) binding.findViewById(R.id.binding_roomnum)).getText().toString());
        assertEquals("2800", ((TextView) binding.findViewById(R.id.binding_rent)).getText().toString());
        assertEquals("2026-01-01", ((TextView) binding.findViewById(R.id.binding_starttime)).getText().toString());
        bind(binding);
        waitForFinish(binding);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BillActivity.class.getName(), shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
        // Binding writes the tenant onto suite 103, leaves the tenant with three suites in all,
        // and stores roomBuilding_id 11.
        assertEquals("1", backend.find("suites", "suites_id", "103").getString("tenant_user_id"));
        assertEquals("2", backend.find("suites", "suites_id", "103").getString("first_stay"));
        assertEquals(3, backend.list("suites", "tenant_user_id", USER_ID).length());
        assertEquals("11", SharedPreferencesMgr.getString("roomBuilding_id", ""));
    }

    @Test
    public void codesAreCheckedAndUnknownOrTakenOnesRefused() throws Exception {
        openCodeDialog();
        // Empty and five-digit codes are refused on the device, so no request reaches the backend.
        enter("");
        assertEquals("套间码不能为空", ShadowToast.getTextOfLatestToast());
        enter("71640");
        assertEquals("套间码不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests().isEmpty());
        // Six digits pass the local check. 999999 is unknown to the backend and 583201 is already
        // this tenant's, and both get the same refusal while the dialog stays open.
        enter("999999");
        waitForToast("套间码不合法");
        enter("583201"); // already the tenant's suite
        waitForToast("套间码不合法");
        assertTrue(codeDialog.isShowing());
        assertNull(shadowOf(more).getNextStartedActivity());

        // another tenant binds the suite while this one still looks at it
        BindingRoomActivity binding = bindingScreen("716403");
        // The suite is taken between loading and binding, so the bind is refused and the other
        // tenant keeps it.
        backend.find("suites", "suites_id", "103").put("tenant_user_id", "2");
        bind(binding);
        waitForToast("该套间已被绑定");
        assertEquals("2", backend.find("suites", "suites_id", "103").getString("tenant_user_id"));
    }

    @Test
    public void incompleteProfileIsSentToTheProfileFirst() {
        signIn();
        // complete "1" makes the suite row prompt for the profile instead of opening the popup.
        SharedPreferencesMgr.setString("complete", "1");
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        activity.findViewById(R.id.suiteLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请先完善个人信息", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(PersonMageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutAsksThenShowsTheLoginForm() {
        signIn();
        // loginType starts at "1" so its reset to "0" can be seen.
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
        // Each default differs from the expected value, so the checks pass only if sign-out wrote
        // the key: IsLogin 0, and id and binding empty strings.
        assertEquals(0, SharedPreferencesMgr.getInt("IsLogin", 111));
        assertEquals("0", SharedPreferencesMgr.getString("loginType", ""));
        assertEquals("", SharedPreferencesMgr.getString("id", USER_ID));
        assertEquals("", SharedPreferencesMgr.getString("binding", "1"));

        // the next start shows the form again, the phone filled in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        assertFalse(login.isFinishing());
        // The phone from sign-in is kept and filled into the login form.
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
    }

    private static BindingRoomActivity bindingFor(String code) {
        // Builds the binding screen straight from an Intent, skipping MoreActivity and its local
        // code checks.
        return Robolectric.buildActivity(BindingRoomActivity.class, new Intent().putExtra("bindingCode", code)).setup().get();
    }

    @Test
    public void aCodeTakenBeforeTheBindingScreenAsksClosesIt() throws Exception {
        signIn();
        BindingRoomActivity binding = bindingFor("583201");
        // A code that is already bound makes the screen show a toast and finish by itself.
        waitForToast("套间码不合格");
        assertTrue(binding.isFinishing());
    }

    @Test
    public void unreadableRepliesEndTheBindingScreensWaitAndBindNothing() throws Exception {
        signIn();
        // A broken code_data reply ends the wait with the timeout toast and closes the progress
        // dialog.
        backend.replyOnce("/tenant.php/home/rent/code_data", BROKEN);
        BindingRoomActivity binding = bindingFor("716403");
        waitForToast("网络连接超时，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no details loaded, bind is refused on the device with a toast.
        bind(binding);
        assertEquals("套间信息不完善!", ShadowToast.getTextOfLatestToast());

        final BindingRoomActivity shown = bindingFor("716403");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) shown.findViewById(R.id.binding_roomnum)).getText().length() > 0;
            }
        });
        // Reset so the wait below cannot match the earlier timeout toast.
        ShadowToast.reset();
        backend.replyOnce("/index.php/bang/contract", BROKEN);
        bind(shown);
        waitForToast("网络连接超时，请检查网络");
        // A broken contract reply leaves suite 103 unbound.
        assertEquals("", backend.find("suites", "suites_id", "103").getString("tenant_user_id"));
    }
}
