/*
 * Builds EditSexActivity directly. Saving with nothing chosen only shows a toast and sends
 * nothing; choosing the female option saves it to the backend's user record and to the saved "sex"
 * preference, and finishes the screen.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

/** The sex screen is out of the manifest; built directly, it opens and saves. */
@RunWith(RobolectricTestRunner.class)
public class EditSexActivityTest extends BackendCase {

    @Test
    public void nothingCheckedIsRefusedThenTheCheckedSexIsSaved() throws Exception {
        signIn();
        EditSexActivity activity = Robolectric.buildActivity(EditSexActivity.class).setup().get();
        activity.findViewById(R.id.edit_save).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        // No request at all reached the backend, so the screen also sends nothing when it opens.
        assertTrue(backend.requests().isEmpty());
        activity.findViewById(R.id.edit_gril).performClick();
        activity.findViewById(R.id.edit_save).performClick();
        waitForToast("更改用户性别成功");
        assertTrue(activity.isFinishing());
        assertEquals("女", backend.find("users", "user_id", USER_ID).getString("sex"));
        assertEquals("女", SharedPreferencesMgr.getString("sex", ""));
    }
}
