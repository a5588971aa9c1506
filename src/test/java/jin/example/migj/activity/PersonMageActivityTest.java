/*
 * Tests the profile screen PersonMageActivity and the editors it opens. open() signs a user in
 * from the backend's own record and waits for the info reply to fill in the username. Tests then
 * use the sex popup, the name and ID-number editors started for a result, and the avatar picker
 * through both camera and gallery. Each change is checked through the toast, the profile's text
 * and the field in the backend's "users" record. Broken pages served to single paths show that
 * each request's failure path ends in the network toast with its dialog closed.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.PhotoUtilsAbove23;

@RunWith(RobolectricTestRunner.class)
public class PersonMageActivityTest extends BackendCase {

    /**
     * Set by open() or directly in a test; text(int) reads from it.
     */
    private PersonMageActivity activity;

    /**
     * Opens the profile signed in as this user (LoginActivity also writes loginType "1") and waits for Tenant/info:
     * with no saved phone, the phone shows only once the reply is in.
     */
    private void open(String userId) throws Exception {
        // Takes the token from the backend record, so any seeded user can be signed in, not just
        // the one signIn writes.
        final JSONObject user = backend.find("users", "user_id", userId);
        SharedPreferencesMgr.setString("id", userId);
        SharedPreferencesMgr.setString("token", user.getString("token"));
        SharedPreferencesMgr.setString("loginType", "1");
        activity = Robolectric.buildActivity(PersonMageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The username fills in only from the reply, so its text shows the info request
                // has finished.
                return text(R.id.personmage_username).equals(user.getString("username"));
            }
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the application's most recently shown popup, which is the one the preceding tap
     * opened.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String user(String userId, String field) {
        // optString gives "" for a missing field instead of throwing.
        return backend.find("users", "user_id", userId).optString(field);
    }

    @Test
    public void showsTheUser() throws Exception {
        open(USER_ID);
        assertEquals(PHONE, text(R.id.personmage_username));
        assertEquals("张三", text(R.id.personmage_name));
        assertEquals("男", text(R.id.personmage_sex));
        // The ID number is shown with its middle digits masked, keeping the first six and the last
        // four.
        assertEquals("110101******1234", text(R.id.personmage_iden));
    }

    @Test
    public void sexThroughThePopup() throws Exception {
        open(USER_ID);
        activity.findViewById(R.id.personmage_edit_sex).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.positiveButton).performClick();
        // Confirming with no choice is refused before any request.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        popup.getContentView().findViewById(R.id.edit_gril).performClick();
        popup.getContentView().findViewById(R.id.positiveButton).performClick();
        waitForToast("更改用户性别成功");
        assertEquals("女", text(R.id.personmage_sex));
        assertEquals("女", user(USER_ID, "sex"));
        // The popup closes once the save succeeds.
        assertFalse(popup.isShowing());
    }

    @Test
    public void nameThenIdNumberEachOnce() throws Exception {
        // Uses user 2, whose name and ID number can still be filled; user 1 already has both.
        open("2");
        activity.findViewById(R.id.personmage_edit_name).performClick();
        // The editor is built from the intent the profile started it with, so it receives the same
        // extras.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class, started).setup().get();
        ((EditText) name.findViewById(R.id.edit_name)).setText("李四");
        name.findViewById(R.id.edit_save).performClick();
        // The name editor asks for confirmation in its own dialog before it sends anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitForToast("更改用户姓名成功");
        assertTrue(name.isFinishing());
        assertEquals("李四", user("2", "name"));
        // "complete" is "1" after the name and "3" after the ID number is added as well.
        assertEquals("1", user("2", "complete"));
        // The editor was built on its own, so its result is delivered to the profile by hand; the
        // profile then shows the new name.
        shadowOf(activity).receiveResult(started, 5, null);
        assertEquals("李四", text(R.id.personmage_name));
        activity.findViewById(R.id.personmage_edit_name).performClick();
        // Once the name is filled, a second tap only shows this toast.
        assertEquals("您的姓名已填写，不可更改", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.personmage_edit_iden).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditIdenActivity iden = Robolectric.buildActivity(EditIdenActivity.class, started).setup().get();
        ((EditText) iden.findViewById(R.id.edit_iden)).setText("11010519851212567X");
        iden.findViewById(R.id.iden_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("更改身份证号成功");
        assertEquals("11010519851212567X", user("2", "paperwork"));
        assertEquals("3", user("2", "complete"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        // The new number is masked the same way, keeping its first six and last four characters.
        assertEquals("110105******567X", text(R.id.personmage_iden));
        activity.findViewById(R.id.personmage_edit_iden).performClick();
        assertEquals("您的身份证号已填写，不可更改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableRepliesEndInTheNetworkToast() throws Exception {
        // The profile's network toast uses a full-width comma and different wording from the other
        // screens' toast, so it is kept here.
        String net = "网络连接异常，请稍候重试";
        backend.replyOnce("/tenant.php/home/Tenant/info", BROKEN);
        signIn();
        // Opened directly rather than through open(), which would wait for a username that the
        // broken reply never fills in.
        activity = Robolectric.buildActivity(PersonMageActivity.class).setup().get();
        waitForToast(net);
        ShadowToast.reset();
        backend.replyOnce("/tenant.php/home/Tenant/ver_112_update_info", BROKEN);
        activity.findViewById(R.id.personmage_edit_sex).performClick();
        popup().getContentView().findViewById(R.id.edit_gril).performClick();
        popup().getContentView().findViewById(R.id.positiveButton).performClick();
        waitForToast(net);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The seeded sex is kept.
        assertEquals("男", user(USER_ID, "sex"));

        ShadowToast.reset();
        backend.replyOnce("/tenant.php/home/Tenant/update_images", BROKEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Granted so that the popup's camera and gallery items go ahead without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.personmage_edit_head).performClick();
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery intent carries an EXTRA_OUTPUT Uri. Registering the JPEG under that Uri
        // makes reads of it return the picture, as if the crop had written it there.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                (Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitForToast(net);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        backend.replyOnce("/tenant.php/home/Tenant/ver_112_update_info", BROKEN);
        // Built without the profile's intent, so the editor acts on the preferences signIn saved.
        EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.edit_name)).setText("李四");
        name.findViewById(R.id.edit_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitForToast(net);
        assertFalse(name.isFinishing());
        // The name stays as seeded.
        assertEquals("张三", user(USER_ID, "name"));
    }

    @Test
    public void idNumberFilledBeforeIsRefused() throws Exception {
        signIn();
        EditIdenActivity iden = Robolectric.buildActivity(EditIdenActivity.class).setup().get();
        ((EditText) iden.findViewById(R.id.edit_iden)).setText("11010519851212567X");
        iden.findViewById(R.id.iden_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("更改身份证号失败");
        // The backend keeps the seeded ID number and the screen reports the failure.
        assertEquals("110101199001011234", user(USER_ID, "paperwork"));
    }

    @Test
    public void avatarFromTheCameraAndFromTheGallery() throws Exception {
        open(USER_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        // the camera app writes the photo where it was told to
        activity.findViewById(R.id.personmage_edit_head).performClick();
        popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the JPEG to the file PhotoUtilsAbove23 gives out, which is what the camera app
        // would do.
        FileOutputStream out = new FileOutputStream(PhotoUtilsAbove23.getPhotoFile());
        out.write(jpeg.toByteArray());
        out.close();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("上传头像成功");
        String first = user(USER_ID, "info_head_url");
        // After the first upload, the URL the backend stores under info_head_url is the one the
        // app saved as info_thumb_url.
        assertTrue(first.startsWith("http://app.example/uploads/"));
        assertEquals(first, SharedPreferencesMgr.getString("info_thumb_url", ""));

        // the gallery hands back its picture, cropped into the output file it was given
        ShadowToast.reset();
        activity.findViewById(R.id.personmage_edit_head).performClick();
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                (Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitForToast("上传头像成功");
        // The second upload yields a URL different from the first, and it is saved in the same
        // preference.
        assertNotEquals(first, user(USER_ID, "info_thumb_url"));
        assertEquals(user(USER_ID, "info_thumb_url"), SharedPreferencesMgr.getString("info_thumb_url", ""));
    }
}
