/*
 * Drives PersonnelAddActivity under Robolectric through its field checks, its gender radio buttons
 * and its photo dialog, and asserts on toasts, view visibility and the request paths recorded by
 * the backend inherited from BackendCase. The static helpers fill the three text fields, tap a
 * view and then idle the main looper, and walk the camera and gallery result paths through the
 * intents Robolectric records for startActivityForResult. RedactCompileActivityTest imports these
 * helpers statically, so they must keep working on any Activity that uses the same view ids. The
 * photo helpers expect the bottom dialog to be showing already, so each one is called right after
 * a tap on the upload text or the photo view.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.wildma.idcardcamera.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

/** Adding a person: the form's checks, gender, a photo from the camera or the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PersonnelAddActivityTest extends BackendCase {
    /**
     * Compared by equality against backend.requests(), so it must match the recorded path exactly.
     */
    static final String LOGIN_CHECK = "/api/AppEncryption/login_check";

    @Test
    public void addPersonWithCameraPhoto() throws Exception {
        // The camera entry checks the storage state first: without MEDIA_MOUNTED it only toasts
        // "内存卡不存在" and starts nothing, as photoFromGalleryOrCancelledOrWithoutCard shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonnelAddActivity add = Robolectric.buildActivity(PersonnelAddActivity.class).setup().get();
        // Before any photo is chosen the preview is hidden, and the upload text is what opens the
        // dialog.
        assertEquals(View.GONE, add.findViewById(R.id.iv_photoview).getVisibility());
        tap(add, R.id.tv_uploading);
        assertEquals(172, shownPhoto(takePhoto(add)).getWidth());
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_photoview).getVisibility());
        // Once a photo shows, the upload text is gone, so later photo changes go through a tap on
        // the preview itself.
        assertEquals(View.GONE, add.findViewById(R.id.tv_uploading).getVisibility());

        tap(add, R.id.radio_woman);
        assertEquals("FEMALE", add.gender);
        // An 18-character ID ending in upper-case X and an 11-digit phone starting 139 pass every
        // check that assertChecks walks through.
        fill(add, "李四", "11010519491231002X", "13912345678");
        tap(add, R.id.ll_addition);
        // the valid form: no message; the first commit's fixed login_check request is all it sends
        assertNull(ShadowToast.getLatestToast());
        waitForRequest(LOGIN_CHECK, 1);
    }

    @Test
    public void aFormFailingItsChecksSendsNothing() throws Exception {
        PersonnelAddActivity add = Robolectric.buildActivity(PersonnelAddActivity.class).setup().get();
        // An empty name fails the first check and a phone starting 128 fails the phone check. Only
        // the third form, which differs from the second just by 138, reaches the network, so
        // LOGIN_CHECK should be recorded exactly once.
        fill(add, "", "", "");
        tap(add, R.id.ll_addition);
        fill(add, "张三", "110105491231002", "12800138000");
        tap(add, R.id.ll_addition);
        fill(add, "张三", "110105491231002", "13800138000");
        tap(add, R.id.ll_addition);
        waitForRequest(LOGIN_CHECK, 1);
        finishRequests();
        // The count is taken after finishRequests, so it covers every request the three taps
        // started.
        assertEquals(1, Collections.frequency(backend.requests(), LOGIN_CHECK));
    }

    @Test
    public void aBrokenReplyDoesNotCrashTheRequestThread() throws Exception {
        backend.replyOnce(LOGIN_CHECK, BROKEN);
        PersonnelAddActivity add = Robolectric.buildActivity(PersonnelAddActivity.class).setup().get();
        fill(add, "张三", "110105491231002", "13800138000");
        tap(add, R.id.ll_addition);
        // The request is asserted after the crash list, which proves the broken reply really was
        // requested rather than the form stopping earlier.
        assertEquals("[]", crashes());
        assertTrue(backend.requests().contains(LOGIN_CHECK));
    }

    @Test
    public void checksInOrderAndNoNetwork() {
        PersonnelAddActivity add = Robolectric.buildActivity(PersonnelAddActivity.class).setup().get();
        assertChecks(add);
        tap(add, R.id.radio_man);
        assertEquals("MALE", add.gender);

        ConnectivityManager cm = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the network check comes before the field checks: an all-empty
        // form, which would otherwise get the name message, gets "请检查您的网络" instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(add, "", "", "");
        tap(add, R.id.ll_addition);
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoFromGalleryOrCancelledOrWithoutCard() throws Exception {
        PersonnelAddActivity add = Robolectric.buildActivity(PersonnelAddActivity.class).setup().get();
        tap(add, R.id.tv_uploading);
        // The helper first cancels and then delivers a 40 x 30 PNG, so a width of 40 shows the
        // picked image was decoded and shown at its own size.
        assertEquals(40, shownPhoto(pickFromGallery(add)).getWidth());
        assertEquals(View.GONE, add.findViewById(R.id.tv_uploading).getVisibility());

        // no external storage (the host's default): no camera, a message
        tap(add, R.id.iv_photoview);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_photograph).performClick();
        assertEquals("内存卡不存在", ShadowToast.getTextOfLatestToast());
        // No intent for result was recorded, so the camera path really stopped at the storage
        // check.
        assertNull(shadowOf(add).getNextStartedActivityForResult());

        tap(add, R.id.iv_photoview);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps "add" after each field the screen asks for in turn; the last form is valid and shows nothing. */
    static void assertChecks(Activity screen) {
        // Each row holds the name, the ID, the phone and the expected toast. The order shows the
        // screen stops at the first failure: name, ID present, ID format, phone present, phone
        // format. A 17-digit ID fails, 18 digits ending in lower-case x fail, and upper-case X
        // passes. The 15-digit ID passes, and the phone starting 128 fails where 138 passes.
        String[][] steps = {
                {"", "", "", "姓名不能为空"},
                {"张三", "", "", "身份证号码不能为空"},
                {"张三", "11010519491231002", "", "请输入正确的身份证号码"},
                {"张三", "11010519491231002x", "", "请输入正确的身份证号码"},
                {"张三", "11010519491231002X", "", "手机号码不能为空"},
                {"张三", "110105491231002", "12800138000", "请输入正确的手机号码"},
        };
        for (String[] step : steps) {
            fill(screen, step[0], step[1], step[2]);
            tap(screen, R.id.ll_addition);
            // The ID and phone are put in the assertion message so a failure names its row.
            assertEquals(step[1] + "/" + step[2], step[3], ShadowToast.getTextOfLatestToast());
        }
        // The valid form is judged by the toast count, not the latest toast, because the latest
        // toast still holds the previous row's message.
        int shown = ShadowToast.shownToastCount();
        fill(screen, "张三", "110105491231002", "13800138000");
        tap(screen, R.id.ll_addition);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    /**
     * Only sets the text; callers tap ll_addition themselves, and both the add and edit screens
     * must use these three ids.
     */
    static void fill(Activity screen, String name, String idCard, String phone) {
        ((EditText) screen.findViewById(R.id.edtname)).setText(name);
        ((EditText) screen.findViewById(R.id.ed_IdentityCard)).setText(idCard);
        ((EditText) screen.findViewById(R.id.edtPhone)).setText(phone);
    }

    /** "拍照" in the bottom dialog: the camera stand-in runs on the request and its result comes back. */
    static Activity takePhoto(Activity screen) {
        // The dialog must already be open, from a tap on tv_uploading or iv_photoview.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_photograph).performClick();
        // Choosing an entry dismisses the dialog before the activity is started.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(17, camera.requestCode);
        // CameraActivity is built from the very intent the screen sent, and its result code and
        // intent are fed back through receiveResult as onActivityResult would get them.
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        shadowOf(screen).receiveResult(camera.intent, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        return screen;
    }

    /** "从相册选择": the gallery hands back a 40 x 30 picture. */
    static Activity pickFromGallery(Activity screen) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_photo_album).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // a cancelled pick changes nothing
        Object before = ((ImageView) screen.findViewById(R.id.iv_photoview)).getDrawable();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertSame(before, ((ImageView) screen.findViewById(R.id.iv_photoview)).getDrawable());

        // The shadow content resolver serves the PNG bytes for this URI, so the screen decodes the
        // picture through getContentResolver.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_photoview).getVisibility());
        return screen;
    }

    static Bitmap shownPhoto(Activity screen) {
        // Assumes the preview holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_photoview)).getDrawable()).getBitmap();
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper, such as showing a dialog or a
        // toast, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
