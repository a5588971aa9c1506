/*
 * Drives the community flow under Robolectric against the BackendCase backend. HouseActivity shows
 * the tenant's community, and its row opens FloorActivity for buildings. A building row opens
 * FloorActivity again for units, a unit row opens RoomActivity, and that opens BindRoomActivity,
 * whose submit records a bind on the backend. Each screen is built from the Intent the one before
 * it started, so the steps must run in this order. Some IDs travel through SharedPreferencesMgr
 * instead of the Intents. The helpers rows and tapRow read and tap the floorListView that both
 * FloorActivity levels share.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

/** The community: HouseActivity, FloorActivity (buildings, then units), RoomActivity, BindRoomActivity. */
@RunWith(RobolectricTestRunner.class)
public class HouseActivityTest extends BackendCase {
    /** The rows a list shows, once it shows any. */
    static List<String> rows(final Activity activity) throws Exception {
        // The building screen and the unit screen use the same list id, so one helper serves both
        // levels.
        final ListView list = (ListView) activity.findViewById(R.id.floorListView);
        // The adapter fills only after the backend reply is handled, so counting at once could
        // give zero rows; this waits until at least one row exists.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, so the names
            // are read even when the list has not been laid out on screen.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    /** Taps a row and returns the screen it opens. */
    static Intent tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.floorListView);
        // The same position is passed as the row id. The Intent is then taken from the activity's
        // shadow, which is null if the tap started nothing.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachStepListsWhatTheOneChosenBeforeHoldsAndTheRoomIsApplied() throws Exception {
        signIn();
        // The name is stored before the flow starts because the bind request carries it; the final
        // check expects it in the Name field beside the phone.
        SharedPreferencesMgr.setString("name", "张三");
        HouseActivity house = Robolectric.buildActivity(HouseActivity.class).setup().get();
        waitForText(house, R.id.nameText);
        assertEquals("阳光花园", text(house, R.id.nameText));
        assertEquals("示例市示例区花园路8号", text(house, R.id.addressText));
        // Tapping the community saves its ID, 1001, in preferences before anything later reads it,
        // and the assertion below checks that.
        house.findViewById(R.id.quartersText).performClick();
        Intent started = shadowOf(house).getNextStartedActivity();
        assertEquals("1001", SharedPreferencesMgr.getString("CommunityID", ""));

        FloorActivity buildings = Robolectric.buildActivity(FloorActivity.class, started).setup().get();
        // The title text is what tells the building level apart from the unit level of the same
        // FloorActivity.
        assertEquals("楼宇信息", text(buildings, R.id.titleText));
        assertEquals("[1号楼, 2号楼]", rows(buildings).toString());
        // Row 0 is the first building, so the units listed are that building's.
        FloorActivity units = Robolectric.buildActivity(FloorActivity.class, tapRow(buildings, 0)).setup().get();
        assertEquals("单元信息", text(units, R.id.titleText));
        assertEquals("[1单元, 2单元]", rows(units).toString());

        // Row 1 picks the second unit. In the recorded bind this is UnitID 3002, and room 201 is
        // RoomID 4003.
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, tapRow(units, 1)).setup().get();
        waitForText(room, R.id.suiteText);
        assertEquals("201", text(room, R.id.suiteText));
        room.findViewById(R.id.bindtheroomLayout).performClick();

        BindRoomActivity bind = Robolectric.buildActivity(BindRoomActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        // BindRoomActivity joins the four names chosen on the way, so a step that carried the
        // wrong choice shows up here.
        assertEquals("阳光花园 1号楼 2单元 201", text(bind, R.id.communityText) + " " + text(bind, R.id.buildingText)
                + " " + text(bind, R.id.unitText) + " " + text(bind, R.id.roomText));
        bind.findViewById(R.id.submitBtn).performClick();
        waitForToast("绑定申请已提交，请等待审核");
        // Only the first recorded bind is read; the second test checks how many exist.
        JSONObject applied = backend.data.getJSONArray("room_binds").getJSONObject(0);
        assertEquals("1001 2001 3002 4003 张三 13800138000", applied.getString("CommunityID") + " "
                + applied.getString("BuildingID") + " " + applied.getString("UnitID") + " " + applied.getString("RoomID")
                + " " + applied.getString("Name") + " " + applied.getString("Phone"));
    }

    @Test
    public void otherCommunitiesListTheirOwnAndWrongOrRepeatedApplicationsAreRefused() throws Exception {
        signIn();
        // Built straight from extras, skipping HouseActivity. buildId alone selects the community,
        // here 1002, which has one building.
        FloorActivity buildings = Robolectric.buildActivity(FloorActivity.class, new Intent()
                .putExtra("title", "楼宇信息").putExtra("buildId", "1002")).setup().get();
        assertEquals("[A座]", rows(buildings).toString());

        // the prefs the steps saved: unit 3001 does not hold room 4003
        String[][] prefs = {{"CommunityID", "1001"}, {"BUILDINGID", "2001"}, {"UNITID", "3001"}, {"ROOMID", "4003"}};
        // Sets the IDs the steps would have saved, but with unit 3001, which does not hold room
        // 4003, so the first submit is refused.
        for (String[] pref : prefs) {
            SharedPreferencesMgr.setString(pref[0], pref[1]);
        }
        // Only the room number comes through the Intent. The IDs come from preferences, so
        // changing one pref between submits changes what is sent.
        Intent intent = new Intent().putExtra("BuildingNumber", "201");
        BindRoomActivity bind = Robolectric.buildActivity(BindRoomActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.nameEdit)).setText("张三");
        bind.findViewById(R.id.submitBtn).performClick();
        waitForToast("房间信息有误");

        // With the unit corrected to 3002, a second tap on the same screen succeeds without
        // rebuilding it, so the IDs are read again at submit time.
        SharedPreferencesMgr.setString("UNITID", "3002");
        bind.findViewById(R.id.submitBtn).performClick();
        waitForToast("绑定申请已提交，请等待审核");
        // A new screen with the same IDs sends a repeat application. It is refused, and the count
        // staying at 1 shows no second record was stored.
        bind = Robolectric.buildActivity(BindRoomActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.nameEdit)).setText("张三");
        bind.findViewById(R.id.submitBtn).performClick();
        waitForToast("已提交过绑定申请");
        assertEquals(1, backend.data.getJSONArray("room_binds").length());
    }

    @Test
    public void aListWithoutItsDataShowsNoCommunity() throws Exception {
        signIn();
        // replyOnce overrides only the next call to this path, with a status but no community
        // list.
        backend.replyOnce("/api/mainapi/GetCommunityList", "{\"status\":\"0\",\"message\":\"\"}");
        HouseActivity house = Robolectric.buildActivity(HouseActivity.class).setup().get();
        // Setup must not crash on the reply. The looper is then idled so that any handling posted
        // to the main thread runs before the name is read, and the name must be empty.
        assertEquals("[]", crashes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(house, R.id.nameText));
    }
}
