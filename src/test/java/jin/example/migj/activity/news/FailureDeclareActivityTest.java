/*
 * Tests the repair-report form FailureDeclareActivity end to end. It covers the room and time
 * choices, the photo grid and its "+" cell, field checks, submitting to the backend, and the
 * countdown screen that follows. Gallery stands in for MediaStore so that the photo picker, the
 * camera and file-path lookups all work on files in the app cache. host runs before each test and
 * resets FileProvider's cached roots, grants permissions and registers Gallery. The helpers open,
 * tapCell, add and pick then drive the form. A picked or captured photo goes back to the form
 * through receiveResult, just as the real activity result would.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.util.PhotoUtilsAbove23;

@RunWith(RobolectricTestRunner.class)
public class FailureDeclareActivityTest extends BackendCase {

    /** The phone's gallery (MediaStore) as insertImage and FileUtils.getPath use it: a file per inserted image. */
    public static class Gallery extends ContentProvider {
        /**
         * The last id handed out. Ids start at 1 and are never reused, even after a delete.
         */
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // The pre-increment makes the first insert get id 1. The third insert returns uri/3,
            // whose file is gallery3.jpg. synchronized stops two inserts from getting the same id.
            return ContentUris.withAppendedId(uri, ++count);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the same cache file that query reports as DATA, so bytes written here are
            // found again by path.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {// the photo picker lists them, newest first
                // Counts down from the newest id. After three inserts the rows are gallery3,
                // gallery2 and gallery1, in that order.
                for (int id = count; id > 0; id--) {
                    cursor.addRow(new Object[] {file(ContentUris.withAppendedId(uri, id)).getAbsolutePath()});
                }
            } else {
                // Any other uri gives a single row with the file path for that uri's id.
                cursor.addRow(new Object[] {file(uri).getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row as updated without storing anything; the ContentValues are ignored.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns 1 only when the backing file existed and was removed.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        private File file(Uri uri) {
            // The file name depends only on the trailing id of the uri, so a given id always maps
            // to the same file.
            return new File(getContext().getCacheDir(), "gallery" + ContentUris.parseId(uri) + ".jpg");
        }
    }

    @Before
    public void host() throws Exception {
        // Signs in first, so every test starts with a tenant whose rooms the form can load.
        signIn();
        // FileProvider keeps the roots of an authority for good, but the host gives each test new directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granted up front so the camera and gallery paths do not stop at a runtime permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registering Gallery under the MediaStore authority makes MediaStore uris resolve to the
        // provider above.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A JPEG as a camera or the gallery leaves it. */
    static String photo(String name, Color color) throws IOException {
        // A 64x48 RGB image filled with one color. Different colors give each test photo different
        // content.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The photo is written into the cache directory under the given name. Its absolute path is
        // returned because the picker result carries paths.
        ImageIO.write(image, "jpg", file);
        return file.getAbsolutePath();
    }

    private static FailureDeclareActivity open() throws Exception {
        final FailureDeclareActivity activity = Robolectric.buildActivity(FailureDeclareActivity.class).setup().get();
        // open returns only after repair_text has text, which the first test expects to be the
        // default room.
        waitForText(activity, R.id.repair_text);
        return activity;
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.ImageGridview);
    }

    /** Taps a cell of the photo grid: its picture (the last one is "+") or its delete mark. */
    private static void tapCell(Activity activity, int position, int view) {
        GridView grid = grid(activity);
        // Builds a fresh cell view and clicks a child of it, which runs the listener the adapter
        // attached to that child.
        grid.getAdapter().getView(position, null, grid).findViewById(view).performClick();
    }

    /** "+", then a choice of the bottom popup; returns the request started. */
    private static ShadowActivity.IntentForResult add(Activity activity, int choice) {
        // The last cell is "+" only while there are fewer than three photos, so add is only valid
        // then.
        tapCell(activity, grid(activity).getAdapter().getCount() - 1, R.id.itemPhotoImageView);
        // The bottom popup is read from the application's latest popup window, and the chosen item
        // in it is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void pick(Activity activity, int max, String... paths) {
        ShadowActivity.IntentForResult picker = add(activity, R.id.item_popupwindows_Photo);
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // max_num is the number of photos still allowed: 3 with none, 2 after one, 1 after two.
        assertEquals(max, picker.intent.getIntExtra("max_num", 0));
        // Delivers the paths as the picker's "picker_result" list, as if the user had chosen them.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(Arrays.asList(paths))));
    }

    @Test
    public void reportARepairAndSeeTheCountdownToTheOrders() throws Exception {
        FailureDeclareActivity form = open();
        // The first room is shown before any choice is made.
        assertEquals("阳光公寓R00101", text(form, R.id.repair_text));
        form.findViewById(R.id.roomLayout).performClick();
        ListView rooms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.spiner_listview);
        // Picks the second entry of the room dropdown. The order check below expects suites 102 in
        // building 12.
        rooms.performItemClick(null, 1, 1);
        assertEquals("月亮公寓202", text(form, R.id.repair_text));

        form.findViewById(R.id.timeLayout).performClick();
        ShadowActivity.IntentForResult time = shadowOf(form).getNextStartedActivityForResult();
        // The time screen is built from the form's own request intent, and its result intent is
        // handed back unchanged.
        SelectTimeActivity picker = SelectTimeActivityTest.openWithSlots(time.intent);
        SelectTimeActivityTest.dragSlotsUp(picker);
        picker.findViewById(R.id.sureBtn).performClick();
        shadowOf(form).receiveResult(time.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String day = SelectTimeActivityTest.today();
        // The shown time is today's date plus the slot that dragSlotsUp leaves selected.
        assertEquals(day + " 11:00-13:00", text(form, R.id.appointment_text));

        pick(form, 3, photo("a.jpg", Color.RED), photo("b.jpg", Color.GREEN));
        ShadowActivity.IntentForResult camera = add(form, R.id.item_popupwindows_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent is never served, so a real JPEG is written to the file
        // PhotoUtilsAbove23 gives the camera. The null result data matches a camera that writes to
        // its output file.
        ImageIO.write(ImageIO.read(new File(photo("c.jpg", Color.BLUE))), "jpg", PhotoUtilsAbove23.getPhotoFile());
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Two picked photos plus one taken photo reach the limit, so the "+" cell disappears.
        assertEquals("three photos and no \"+\"", 3, grid(form).getAdapter().getCount());

        ((EditText) form.findViewById(R.id.maintenanceName)).setText("热水器维修");
        ((EditText) form.findViewById(R.id.repair_edit)).setText("热水器不出热水");
        ((ToggleButton) form.findViewById(R.id.binding_frist)).setChecked(true);
        form.findViewById(R.id.commitBtn).performClick();
        waitForFinish(form);
        // Reads back the order that the backend stored, looked up by its service name.
        JSONObject order = backend.find("repair_orders", "service_name", "热水器维修");
        assertEquals("102", order.getString("suites_id"));
        assertEquals("12", order.getString("building_id"));
        assertEquals(day, order.getString("appointment"));
        assertEquals("11:00-13:00", order.getString("time_point"));
        assertEquals("1", order.getString("is_enter"));
        assertEquals(3, order.getJSONArray("maintenance_images").length());

        Intent success = shadowOf(form).getNextStartedActivity();
        assertEquals(DeclareSuccessActivity.class.getName(), success.getComponent().getClassName());
        DeclareSuccessActivity countdown = Robolectric.buildActivity(DeclareSuccessActivity.class, success).setup().get();
        // Each second of main-looper time lowers the countdown by one. After "0S" the screen is
        // finishing and has started DeclarationRecordActivity.
        for (String shown : new String[] {"2S", "1S", "0S"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(shown, text(countdown, R.id.txttime));
        }
        assertTrue(countdown.isFinishing());
        assertEquals(DeclarationRecordActivity.class.getName(),
                shadowOf(countdown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachFieldIsCheckedInTurnBeforeAnyUpload() throws Exception {
        FailureDeclareActivity form = open();
        // Empty fields are checked one at a time, in order: name, time, description, photos. Each
        // one stops the submit with its own toast.
        form.findViewById(R.id.commitBtn).performClick();
        assertEquals("维修名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.maintenanceName)).setText("热水器维修");
        form.findViewById(R.id.commitBtn).performClick();
        assertEquals("服务时间不能为空", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.timeLayout).performClick();
        // The time result uses the extras the form reads, "day" and "time".
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("day", "2099-01-01").putExtra("time", "09:00-11:00"));
        form.findViewById(R.id.commitBtn).performClick();
        assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.repair_edit)).setText("热水器不出热水");
        form.findViewById(R.id.commitBtn).performClick();
        assertEquals("报修图不能为空", ShadowToast.getTextOfLatestToast());
        // None of the failed checks sent the reservation to the backend.
        assertFalse(backend.requests().contains("/api/Newmaintenance/reservation_add"));
    }

    @Test
    public void thePhotoPickerReturnsTheChosenGalleryPictures() throws Exception {
        FailureDeclareActivity form = open();
        // Three gallery entries with ids 1 to 3. Only their paths matter to the picker.
        for (int i = 0; i < 3; i++) {
            form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }
        // After two photos the picker is opened with max_num 1, so only one of these gallery
        // pictures can be chosen.
        pick(form, 3, photo("a.jpg", Color.RED), photo("b.jpg", Color.GREEN));
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                add(form, R.id.item_popupwindows_Photo).intent).setup().get();
        GridView photos = (GridView) picker.findViewById(R.id.photoGridview);
        // Position 0 is the camera cell, so the gallery pictures are at positions 1 to 3.
        assertEquals("the camera cell and three pictures", 4, photos.getAdapter().getCount());
        picker.findViewById(R.id.commitText).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        for (int row = 1; row <= 3; row++) {
            // The picture at position 1 is selected. Positions 2 and 3 are refused because one is
            // the limit.
            photos.performItemClick(null, row, row);
        }
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        // Clicking position 1 again clears it, which frees the place for position 3. Position 3
        // holds the oldest entry, gallery1.jpg.
        photos.performItemClick(null, 1, 1);
        photos.performItemClick(null, 3, 3);
        assertEquals("完成(1/1)", text(picker, R.id.commitText));
        picker.findViewById(R.id.commitText).performClick();
        ArrayList<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra("picker_result");
        assertTrue(chosen.size() == 1 && chosen.get(0).endsWith("gallery1.jpg"));
    }

    @Test
    public void atMostThreePhotosAndADeletedOneMakesRoom() throws Exception {
        FailureDeclareActivity form = open();
        pick(form, 3, photo("a.jpg", Color.RED));
        // One photo is already in the grid, so the picker now offers two more.
        pick(form, 2, photo("b.jpg", Color.GREEN), photo("c.jpg", Color.BLUE));
        GridView grid = grid(form);
        assertEquals(3, grid.getAdapter().getCount());

        // Deleting the first photo shifts b.jpg to the front and brings back the "+" cell.
        tapCell(form, 0, R.id.deleteImageView);
        assertEquals("two photos and \"+\"", 3, grid.getAdapter().getCount());
        assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("b.jpg"));
        // With two photos left, only one more is allowed.
        pick(form, 1, photo("d.jpg", Color.YELLOW));
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void aSubmissionRefusedOrUnansweredCanBeSentAgain() throws Exception {
        FailureDeclareActivity form = open();
        ((EditText) form.findViewById(R.id.maintenanceName)).setText("热水器维修");
        ((EditText) form.findViewById(R.id.repair_edit)).setText("热水器不出热水");
        form.findViewById(R.id.timeLayout).performClick();
        Intent time = shadowOf(form).getNextStartedActivityForResult().intent;
        // A day in the past. The backend turns it down on the second submit.
        shadowOf(form).receiveResult(time, Activity.RESULT_OK, new Intent().putExtra("day", "2000-01-01").putExtra("time", "09:00-11:00"));
        pick(form, 3, photo("a.jpg", Color.RED));
        // The first submit gets an unreadable reply. The spinner must close and the form must stay
        // open.
        backend.replyOnce("/api/Newmaintenance/reservation_add", BROKEN);
        form.findViewById(R.id.commitBtn).performClick();
        waitForToast("网络连接异常，请稍候重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The second submit reaches the backend, which rejects the past appointment with its own
        // message.
        form.findViewById(R.id.commitBtn).performClick();
        waitForToast("预约时间不正确");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Sends a new time result for the same request, this time for today. The third submit
        // succeeds.
        shadowOf(form).receiveResult(time, Activity.RESULT_OK,
                new Intent().putExtra("day", SelectTimeActivityTest.today()).putExtra("time", "09:00-11:00"));
        form.findViewById(R.id.commitBtn).performClick();
        waitForFinish(form);
        // Only the one photo picked at the start was uploaded, even though the order was submitted
        // three times.
        assertEquals(1, backend.find("repair_orders", "service_name", "热水器维修").getJSONArray("maintenance_images").length());
    }

    @Test
    public void aBrokenOrRefusedRoomListDoesNotEndTheApp() throws Exception {
        // The room list fails twice, first with an unreadable reply and then with an error status.
        // Opening the form must give "[]" from crashesOpening in both cases.
        backend.replyOnce("/api/Newmaintenance/reservation_info", BROKEN);
        assertEquals("[]", crashesOpening(FailureDeclareActivity.class));
        backend.replyOnce("/api/Newmaintenance/reservation_info", "{\"status\":\"error\",\"msg\":\"请重新登录\"}");
        assertEquals("[]", crashesOpening(FailureDeclareActivity.class));
    }
}
