/*
 * Robolectric tests that look up a building owner by phone number within a community, then send a
 * visit request to that owner. The community id is written to shared preferences before
 * QueryActivity is built and searched. The results are checked in three places: the owner fields
 * on screen, the owner's approval list, and the backend's "visitors" data. A failed lookup shows
 * the hint text instead of the owner layout. A visit to an owner the community lacks is refused
 * with a toast and adds nothing to the backend.
 */
package jin.example.migj.activity.news;

import static jin.example.migj.activity.news.HouseActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

/** Owner lookup (QueryActivity) and the visit request it leads to (VisitActivity). */
@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest extends BackendCase {

    /**
     * Sets the community, types the phone and clicks search, then polls until the hint and the
     * owner layout differ in visibility, with one shown and one hidden. The tests use that as the
     * sign that the reply has been applied, so callers can assert on either view at once.
     */
    private static QueryActivity search(String community, String phone) throws Exception {
        SharedPreferencesMgr.setString("CommunityID", community);
        final QueryActivity query = Robolectric.buildActivity(QueryActivity.class).setup().get();
        ((EditText) query.findViewById(R.id.queryEdit)).setText(phone);
        query.findViewById(R.id.searchBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return query.findViewById(R.id.showHintText).getVisibility() != query.findViewById(R.id.messageLayout).getVisibility();
            }
        });
        return query;
    }

    /**
     * Fills name, phone and reason and clicks submit without waiting; callers wait for the
     * resulting toast themselves.
     */
    private static VisitActivity visit(String name, String phone, String reason) {
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class).setup().get();
        ((EditText) visit.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) visit.findViewById(R.id.phoneEdit)).setText(phone);
        ((EditText) visit.findViewById(R.id.reasonEdit)).setText(reason);
        visit.findViewById(R.id.submitBtn).performClick();
        return visit;
    }

    @Test
    public void knownPhoneShowsTheOwnerAndAVisitReachesTheirApprovalList() throws Exception {
        signIn();
        QueryActivity query = search("1001", PHONE);
        assertEquals(View.VISIBLE, query.findViewById(R.id.messageLayout).getVisibility());
        // Joining the six fields with spaces lets one assertion check them all in order: name,
        // phone, area, floor, unit, room.
        assertEquals("张三 13800138000 阳光花园 1号楼 1单元 101", text(query, R.id.userNameText) + " "
                + text(query, R.id.phoneText) + " " + text(query, R.id.areaText) + " " + text(query, R.id.floorText)
                + " " + text(query, R.id.unitText) + " " + text(query, R.id.roomText));
        // The cast fails unless the view holds a BitmapDrawable, and the width of 4 ties it to the
        // backend's image rather than any other drawable.
        BitmapDrawable avatar = (BitmapDrawable) ((ImageView) query.findViewById(R.id.avatarImg)).getDrawable();
        assertEquals(4, avatar.getBitmap().getWidth());

        query.findViewById(R.id.visitBtn).performClick();
        // Robolectric only records the started intent. VisitActivity is built separately below,
        // with no extras.
        Intent started = shadowOf(query).getNextStartedActivity();
        assertEquals(VisitActivity.class.getName(), started.getComponent().getClassName());
        VisitActivity visit = visit("周八", "13500135009", "送文件");
        // No extras reached VisitActivity, so this shows the owner found by the search is still
        // known to the new screen.
        assertEquals("张三", text(visit, R.id.ownerText));
        waitForToast("来访申请已提交，请等待业主审批");
        assertTrue(visit.isFinishing());

        ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class,
                new Intent().putExtra("title", "来访申请列表")).setup().get();
        // The owner's list holds the earlier visitor 李四 followed by the new request; rows comes
        // from HouseActivityTest.
        assertEquals("[李四, 周八]", rows(approval).toString());
        JSONObject request = backend.find("visitors", "name", "周八");
        // Only the guid's length is checked, not its value; 36 is the length of a UUID in its
        // hyphenated text form.
        assertEquals(PHONE + " 13500135009 送文件 36", request.getString("owner_tel") + " " + request.getString("phone")
                + " " + request.getString("reason") + " " + request.getString("guid").length());
    }

    @Test
    public void unknownPhoneOrOwnerOfAnotherCommunityShowsTheHint() throws Exception {
        signIn();
        // A phone with no owner in community 1001.
        QueryActivity query = search("1001", "13900000000");
        assertEquals(View.VISIBLE, query.findViewById(R.id.showHintText).getVisibility());
        assertEquals(View.GONE, query.findViewById(R.id.messageLayout).getVisibility());
        // The owner's own phone, searched in community 1002, also gives the hint, so the lookup is
        // scoped to the stored community.
        query = search("1002", PHONE);
        assertEquals(View.VISIBLE, query.findViewById(R.id.showHintText).getVisibility());

        // a visit to an owner the community does not have is refused and nothing is stored
        SharedPreferencesMgr.setString("OWNERNAME", "张三");
        SharedPreferencesMgr.setString("OWNERPHONE", PHONE);
        // The count before the visit; the refused request must leave it unchanged.
        int before = backend.data.getJSONArray("visitors").length();
        visit("周八", "13500135009", "送文件");
        waitForToast("业主不存在");
        assertEquals(before, backend.data.getJSONArray("visitors").length());
    }
}
