/*
 * Drives the feedback screen ArgreeActivity end to end. Each test signs in, opens the screen and
 * waits for the feedback-type grid to fill from the backend, then types into the contact and text
 * fields, taps types and presses the post button. Assertions check the toasts, whether the screen
 * finishes, and what the backend kept under "feedbacks" or which paths it received.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class ArgreeActivityTest extends BackendCase {

    @Test
    public void sentFeedbackIsKeptByTheBackend() throws Exception {
        signIn();
        final ArgreeActivity activity = openWithTypes();
        type(activity, "13800138000", "楼道灯坏了");
        pick(activity, 0);
        pick(activity, 2); // one type at a time: the last one tapped counts
        activity.findViewById(R.id.argree_post).performClick();
        waitForToast("提交成功");
        // Checked straight after the success toast: the screen finishes once the post is accepted.
        assertTrue(activity.isFinishing());
        JSONArray kept = backend.data.getJSONArray("feedbacks");
        assertEquals(1, kept.length());
        JSONObject feedback = kept.getJSONObject(0);
        assertEquals(USER_ID, feedback.getString("user_id"));
        assertEquals("楼道灯坏了", feedback.getString("main"));
        assertEquals("13800138000", feedback.getString("contact_information"));
        // Position 2, the last pick, arrives as feedback_style_id "3", so a slip between grid
        // positions and type ids shows up here.
        assertEquals("3", feedback.getString("feedback_style_id"));
    }

    @Test
    public void formIsCheckedInOrderBeforeAnyRequest() throws Exception {
        signIn();
        ArgreeActivity activity = openWithTypes();
        activity.findViewById(R.id.argree_post).performClick();
        // Each click is checked synchronously. The latest toast shows which check failed first, in
        // the order contact, text, then type.
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, "13800138000", "");
        activity.findViewById(R.id.argree_post).performClick();
        assertEquals("意见信息不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, "13800138000", "建议");
        activity.findViewById(R.id.argree_post).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        pick(activity, 1);
        pick(activity, 1); // a second tap clears the type
        activity.findViewById(R.id.argree_post).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        // Only the post path is checked, because opening the screen already requested the type
        // list.
        assertFalse(backend.requests().contains("/tenant.php/home/notice/feedback"));
    }

    @Test
    public void refusedFeedbackKeepsTheScreenOpen() throws Exception {
        signIn();
        ArgreeActivity activity = openWithTypes();
        // Changing the saved token after the types have loaded means only the post carries the
        // token the backend refuses.
        SharedPreferencesMgr.setString("token", "expired");
        type(activity, "13800138000", "建议");
        pick(activity, 0);
        activity.findViewById(R.id.argree_post).performClick();
        waitForToast("请重新登录");
        assertFalse(activity.isFinishing());
        assertEquals(0, backend.data.getJSONArray("feedbacks").length());
    }

    @Test
    public void unreadableRepliesEndInTheNetworkToast() throws Exception {
        signIn();
        // The first opening's type request gets the broken page and shows the network toast; the
        // second opening below loads the types normally, as openWithTypes waits for them.
        backend.replyOnce("/tenant.php/home/notice/feedback_style", BROKEN);
        Robolectric.buildActivity(ArgreeActivity.class).setup();
        waitForToast("网络连接异常,请稍候再试");
        // Cleared so that the next wait needs a new toast and cannot be satisfied by this one.
        ShadowToast.reset();
        ArgreeActivity activity = openWithTypes();
        backend.replyOnce("/tenant.php/home/notice/feedback", BROKEN);
        type(activity, "13800138000", "建议");
        pick(activity, 0);
        activity.findViewById(R.id.argree_post).performClick();
        waitForToast("网络连接异常,请稍候再试");
        // The progress dialog has to be dismissed on the failure path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    private static ArgreeActivity openWithTypes() throws Exception {
        // Waits for exactly 4 types, the seeded count; with a different seed this times out.
        ArgreeActivity activity = Robolectric.buildActivity(ArgreeActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.argree_gridView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 4;
            }
        });
        return activity;
    }

    private static void type(ArgreeActivity activity, String contact, String text) {
        ((EditText) activity.findViewById(R.id.argree_phone)).setText(contact);
        ((EditText) activity.findViewById(R.id.argree)).setText(text);
    }

    private static void pick(ArgreeActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.argree_gridView);
        // getView builds a fresh item view, and performItemClick calls the grid's item listener
        // with the position as both position and id, as a tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
