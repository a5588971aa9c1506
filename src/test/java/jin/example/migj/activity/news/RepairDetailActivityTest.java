/*
 * Tests of the repair order detail screen, which is opened by order id in the "mid" extra and
 * counts as loaded once the room name is filled. For a finished order the test clicks evaluate,
 * drives EvaluateActivity with stars, text and a picked photo, and checks the comment stored on
 * the backend order. It then reopens the detail, which should show the evaluation in place of the
 * evaluate button. One-shot replies to /api/Maintenancecomment/comment cover three cases: empty
 * photo lists, an order without a review, and a broken reply that must surface as the network
 * error toast.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class RepairDetailActivityTest extends BackendCase {

    /**
     * Waits for roomNameText to receive text, taken as the sign that the detail reply was shown.
     * Each call builds a new activity, so reopening fetches the order again.
     */
    private static RepairDetailActivity open(String id) throws Exception {
        final RepairDetailActivity activity = Robolectric.buildActivity(RepairDetailActivity.class,
                new Intent().putExtra("mid", id)).setup().get();
        waitForText(activity, R.id.roomNameText);
        return activity;
    }

    /** Rates, writes and sends an evaluation on the screen the detail starts. */
    private static EvaluateActivity evaluate(Intent intent, int stars, String comment, String... photos) {
        // Built from the intent the detail started, so it carries the maintainId extra.
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) activity.findViewById(R.id.commentEdit)).setText(comment);
        // Permissions are granted before the add-photo click, because the next step expects that
        // click to have started an activity for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.addImg).performClick();
        // Feeds the photo paths back under "picker_result" with RESULT_OK, as if they had been
        // chosen in the picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<>();
        Collections.addAll(picked, photos);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", picked));
        // Submits without waiting; the caller waits for the toast.
        activity.findViewById(R.id.submitBtn).performClick();
        return activity;
    }

    @Test
    public void evaluateAFinishedOrderAndSeeTheEvaluation() throws Exception {
        signIn();
        RepairDetailActivity detail = open("32");
        assertEquals("孙师傅", text(detail, R.id.keepNameText));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.evaluate).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.commentLayout).getVisibility());

        detail.findViewById(R.id.evaluate).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("32", intent.getStringExtra("maintainId"));
        // FailureDeclareActivityTest.photo supplies an image file named e.jpg filled with orange.
        EvaluateActivity evaluate = evaluate(intent, 5, "修得很快", FailureDeclareActivityTest.photo("e.jpg", Color.ORANGE));
        waitForToast("评价成功");
        assertTrue(evaluate.isFinishing());
        // The stored evaluation is read from the backend's order 32 so later assertions can
        // compare against it.
        JSONObject comment = backend.find("repair_orders", "id", "32").getJSONObject("comment");
        assertEquals("5", comment.getString("result_star"));

        RepairDetailActivity again = open("32");
        assertEquals(View.GONE, again.findViewById(R.id.evaluate).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.commentLayout).getVisibility());
        assertEquals("修得很快", text(again, R.id.comment));
        // The bar's star count, not its rating, is compared with the stored result_star of 5.
        assertEquals(5, ((RatingBar) again.findViewById(R.id.rb_staff)).getNumStars());
        GridView photos = (GridView) again.findViewById(R.id.commentGridview);
        // The grid's first item is the stored image address itself, so the uploaded photo's
        // address is shown unchanged.
        assertEquals(comment.getJSONArray("images").getString(0), photos.getAdapter().getItem(0));
    }

    @Test
    public void anEvaluatedOrderShowsItsEvaluation() throws Exception {
        signIn();
        RepairDetailActivity detail = open("36");
        assertEquals("师傅很准时，修得很好", text(detail, R.id.comment));
        assertEquals(4, ((RatingBar) detail.findViewById(R.id.rb_staff)).getNumStars());
        assertEquals("http://app.example/uploads/comment36.png",
                ((GridView) detail.findViewById(R.id.commentGridview)).getAdapter().getItem(0));
    }

    @Test
    public void anOrderWithEmptyPhotoListsOrNoReviewIsShown() throws Exception {
        signIn();
        // Prefix shared by two replies whose trailing fields decide the case: "comment":"0" is an
        // order without a review, and "1" comes with the review under comment_commnet. The key
        // names are spelled as the screen reads them.
        String order = "{\"status\":\"success\",\"account\":{\"suites\":\"阳光公寓 R00101\",\"is_enter\":\"1\",\"maintenance_images\":[],";
        backend.replyOnce("/api/Maintenancecomment/comment", order + "\"comment\":\"0\"}}");
        // replyOnce answers only the next matching request, so each open gets its own reply.
        assertEquals(View.VISIBLE, open("32").findViewById(R.id.evaluate).getVisibility());
        backend.replyOnce("/api/Maintenancecomment/comment", order + "\"comment\":\"1\",\"comment_commnet\":"
                + "{\"comment\":\"修得很好\",\"result_star\":\"4\",\"commnet_images\":[]}}}");
        RepairDetailActivity reviewed = open("36");
        assertEquals("修得很好", text(reviewed, R.id.comment));
        // An empty commnet_images list gives an adapter with zero items rather than an error.
        assertEquals(0, ((GridView) reviewed.findViewById(R.id.commentGridview)).getAdapter().getCount());
    }

    @Test
    public void aBrokenReplyIsToldAsANetworkError() throws Exception {
        signIn();
        backend.replyOnce("/api/Maintenancecomment/comment", BROKEN);
        // No waiting for the room name here, since the broken reply never fills the screen; only
        // the toast is awaited.
        Robolectric.buildActivity(RepairDetailActivity.class, new Intent().putExtra("mid", "32")).setup();
        waitForToast("网络连接异常，请稍候重试");
    }
}
