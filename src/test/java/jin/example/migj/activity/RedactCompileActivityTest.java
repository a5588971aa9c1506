/*
 * Runs RedactCompileActivity through the helpers of PersonnelAddActivityTest, which is why both
 * screens must share view ids and the check order that assertChecks expects. Unlike the add
 * screen, the photo view itself opens the dialog, a valid form sends no request at all, and
 * bill_back finishes the screen.
 */
package jin.example.migj.activity;

import static jin.example.migj.activity.PersonnelAddActivityTest.assertChecks;
import static jin.example.migj.activity.PersonnelAddActivityTest.fill;
import static jin.example.migj.activity.PersonnelAddActivityTest.pickFromGallery;
import static jin.example.migj.activity.PersonnelAddActivityTest.shownPhoto;
import static jin.example.migj.activity.PersonnelAddActivityTest.takePhoto;
import static jin.example.migj.activity.PersonnelAddActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

/** Editing a person: the same form as adding one; its photo tap opens the camera or the gallery. */
@RunWith(RobolectricTestRunner.class)
public class RedactCompileActivityTest extends BackendCase {

    @Test
    public void editPersonWithCameraPhoto() throws Exception {
        RedactCompileActivity edit = Robolectric.buildActivity(RedactCompileActivity.class).setup().get();
        // No external storage state is set here, unlike the add test, yet takePhoto finds the
        // camera started, so this screen's camera entry does not stop at a storage check.
        tap(edit, R.id.iv_photoview);
        assertEquals(172, shownPhoto(takePhoto(edit)).getWidth());
        tap(edit, R.id.radio_woman);
        assertEquals("FEMALE", edit.gender);
        fill(edit, "李四", "11010519491231002X", "13912345678");
        tap(edit, R.id.ll_addition);
        // the valid form shows nothing and sends nothing
        assertNull(ShadowToast.getLatestToast());
        // Where the add screen sends LOGIN_CHECK on a valid form, this one records no request.
        assertTrue(backend.requests().isEmpty());
        tap(edit, R.id.bill_back);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void checksInOrderAndGalleryPhoto() throws Exception {
        RedactCompileActivity edit = Robolectric.buildActivity(RedactCompileActivity.class).setup().get();
        // assertChecks ends on a valid form, so the radio and gallery steps run on a screen that
        // has already passed every check.
        assertChecks(edit);
        tap(edit, R.id.radio_man);
        assertEquals("MALE", edit.gender);
        tap(edit, R.id.iv_photoview);
        assertEquals(40, shownPhoto(pickFromGallery(edit)).getWidth());
    }
}
