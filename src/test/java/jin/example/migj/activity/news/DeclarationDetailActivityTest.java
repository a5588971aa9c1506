/*
 * Tests DeclarationDetailActivity, the detail screen of a repair order opened with a "maintainId"
 * extra, across the steps of the order's schedule. open builds the screen, waits until
 * roomNameText has text, and is also used by ChatActivityTest. The tests cover price, keeper and
 * button visibility for each step, the photo grid that opens ShowBigPictrues at the tapped
 * position, and the dial intent. They also cover cancelling through a confirm dialog or directly,
 * and the payment choices through BillCase.pay. The rest check refusal of another tenant's order,
 * an empty photo list and broken replies.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.news.bill.BillCase;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class DeclarationDetailActivityTest extends BackendCase {

    /** Opens the detail of an order as the order list does and waits for it to be filled. */
    static DeclarationDetailActivity open(String id) throws Exception {
        final DeclarationDetailActivity activity = Robolectric.buildActivity(DeclarationDetailActivity.class,
                new Intent().putExtra("maintainId", id)).setup().get();
        // The detail is filled only after setup returns, so waitForText holds the caller back
        // until the room name is shown.
        waitForText(activity, R.id.roomNameText);
        return activity;
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void pricedOrderShowsItsStepPhotosAndTheKeepersPhone() throws Exception {
        signIn();
        DeclarationDetailActivity activity = open("31");
        assertEquals("阳光公寓 R00101", text(activity, R.id.roomNameText));
        assertEquals("是", text(activity, R.id.isEnterText));
        assertEquals("80", text(activity, R.id.priceText));
        assertEquals("赵师傅", text(activity, R.id.keepNameText));
        // On a priced order the evaluate view offers cancelling and btnLayout is visible, holding
        // cancleBtn and the payment entry.
        assertEquals("取消订单", text(activity, R.id.evaluate));
        assertEquals(View.VISIBLE, shown(activity, R.id.btnLayout));

        GridView photos = (GridView) activity.findViewById(R.id.cGridview);
        assertEquals(2, photos.getAdapter().getCount());
        // getItem returns the photo address as a String; index 1 is the second of the two photos.
        assertEquals("http://app.example/uploads/repair31b.png", photos.getAdapter().getItem(1));
        // A null view is passed, so the click listener must need only the position.
        photos.performItemClick(null, 1, 1);
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowBigPictrues.class.getName(), big.getComponent().getClassName());
        final ShowBigPictrues viewer = Robolectric.buildActivity(ShowBigPictrues.class, big).setup().get();
        // The viewer must open on the page of the tapped position 1.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager_show_bigPic)).getCurrentItem());
        // The picture is loaded asynchronously, so the test waits until the page's ImageView has a
        // drawable.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) viewer.findViewById(R.id.scale_pic_item)).getDrawable() != null;
            }
        });

        // The keeper's number is shown, and a click starts ACTION_DIAL with a tel: URI rather than
        // placing the call.
        assertEquals("13600136001", text(activity, R.id.phoneText));
        activity.findViewById(R.id.phoneText).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600136001", dial.getDataString());
    }

    @Test
    public void thePictureViewerSurvivesARecreation() throws Exception {
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add("http://app.example/uploads/repair31b.png");
        // The viewer gets a one-picture list and its position as a String. recreate takes it
        // through a destroy and restore before the wait, so the rebuilt screen must load the
        // picture again.
        Intent big = new Intent().putExtra("list", pictures).putExtra("position", "0");
        final ShowBigPictrues viewer = Robolectric.buildActivity(ShowBigPictrues.class, big).setup().recreate().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) viewer.findViewById(R.id.scale_pic_item)).getDrawable() != null;
            }
        });
    }

    @Test
    public void theStepShownFollowsTheOrdersSchedule() throws Exception {
        signIn();
        // Order 33 is at the reported step: price and phone show placeholders, the phone is not
        // clickable, and there is no avatar or button layout, only the cancel action.
        DeclarationDetailActivity reported = open("33");
        assertEquals("待确认", text(reported, R.id.priceText));
        assertEquals("待指派", text(reported, R.id.phoneText));
        assertFalse(reported.findViewById(R.id.phoneText).isClickable());
        assertEquals(View.GONE, shown(reported, R.id.avatarLayout));
        assertEquals(View.GONE, shown(reported, R.id.btnLayout));
        assertEquals("取消订单", text(reported, R.id.evaluate));

        // Order 34 is assigned: the keeper and avatar appear, but the price is still pending and
        // the buttons stay hidden.
        DeclarationDetailActivity assigned = open("34");
        assertEquals("待确认", text(assigned, R.id.priceText));
        assertEquals("赵师傅", text(assigned, R.id.keepNameText));
        assertEquals(View.VISIBLE, shown(assigned, R.id.avatarLayout));
        assertEquals(View.GONE, shown(assigned, R.id.btnLayout));
        assertEquals("取消订单", text(assigned, R.id.evaluate));

        // Order 35 is paid: the cancel or evaluate action and the buttons are both hidden.
        DeclarationDetailActivity paid = open("35");
        assertEquals("60", text(paid, R.id.priceText));
        assertEquals(View.GONE, shown(paid, R.id.evaluate));
        assertEquals(View.GONE, shown(paid, R.id.btnLayout));

        // Order 32 is complete: the action reads as evaluate and starts EvaluateActivity with the
        // same "maintainId".
        DeclarationDetailActivity done = open("32");
        assertEquals("120", text(done, R.id.priceText));
        assertEquals("评价", text(done, R.id.evaluate));
        done.findViewById(R.id.evaluate).performClick();
        Intent evaluate = shadowOf(done).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("32", evaluate.getStringExtra("maintainId"));
    }

    @Test
    public void cancelAReportedOrderAfterConfirming() throws Exception {
        signIn();
        DeclarationDetailActivity activity = open("33");
        // On a reported order the evaluate view first opens a confirm dialog instead of cancelling
        // at once.
        activity.findViewById(R.id.evaluate).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消订单吗？", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.dialog_positive).performClick();
        waitForToast("取消订单成功");
        assertTrue(activity.isFinishing());
        // A confirmed cancel leaves "isCancleRepairSuccess" true in SharedPreferencesMgr and a
        // "cancelled" key on the backend's order.
        assertTrue(SharedPreferencesMgr.getBoolean("isCancleRepairSuccess", false));
        assertTrue(backend.find("repair_orders", "id", "33").has("cancelled"));
        // openList waits for four rows in the record list, and none of them may still carry the
        // cancelled order's repair name.
        DeclarationRecordActivity list = DeclarationRecordActivityTest.openList(DeclarationRecordActivity.class, 4);
        for (int i = 0; i < 4; i++) {
            assertFalse(DeclarationRecordActivityTest.row(list, i, R.id.repairedNameText).equals("灯泡更换"));
        }
    }

    @Test
    public void dialogsNoKeepsTheOrderThePricedOrdersButtonCancelsAtOnce() throws Exception {
        signIn();
        DeclarationDetailActivity reported = open("33");
        reported.findViewById(R.id.evaluate).performClick();
        // The negative button must close the dialog without finishing the screen or sending the
        // cancel request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertFalse(reported.isFinishing());
        assertFalse(backend.requests().contains("/api/Newmaintenance/cancel_malfunction_order"));

        DeclarationDetailActivity priced = open("31");
        // On a priced order cancleBtn cancels with no dialog. Only order 31 gains the key, and 33
        // stays untouched after the declined dialog.
        priced.findViewById(R.id.cancleBtn).performClick();
        waitForToast("取消订单成功");
        assertTrue(backend.find("repair_orders", "id", "31").has("cancelled"));
        assertFalse(backend.find("repair_orders", "id", "33").has("cancelled"));
    }

    @Test
    public void payARepairAlipayAnswersUnpaidAndWeChatIsNotInstalled() throws Exception {
        signIn();
        DeclarationDetailActivity activity = open("31");
        // BillCase.pay picks a payment by its label and returns its list, which must offer two
        // choices. Alipay answers as unpaid, so the failure toast shows and the screen stays open.
        assertEquals(2, BillCase.pay(activity, "支付宝支付").getAdapter().getCount());
        waitForToast("支付失败");
        assertFalse(activity.isFinishing());
        BillCase.pay(activity, "微信支付");
        // Choosing WeChat must end with the not-installed toast.
        waitForToast("您未安装微信");
    }

    @Test
    public void anotherTenantsOrderIsRefused() throws Exception {
        // Signed in as user 2, order 31 belongs to another tenant. The screen must answer with the
        // not-found toast and leave roomNameText empty.
        SharedPreferencesMgr.setString("id", "2");
        SharedPreferencesMgr.setString("token", "tk2e5f6g7h");
        DeclarationDetailActivity activity = Robolectric.buildActivity(DeclarationDetailActivity.class,
                new Intent().putExtra("maintainId", "31")).setup().get();
        waitForToast("订单不存在");
        assertEquals("", text(activity, R.id.roomNameText));
    }

    @Test
    public void anOrderWhosePhotoListIsEmptyIsShown() throws Exception {
        signIn();
        // This one reply replaces the detail with "maintenance_images" as an empty array. The
        // screen must still fill and show an empty photo grid.
        backend.replyOnce("/api/Accountbill/maintain_housekeeper", "{\"status\":\"success\",\"account\":{\"suites\":"
                + "\"阳光公寓 R00101\",\"is_enter\":\"1\",\"complete_schedule\":\"0\",\"maintenance_images\":[]}}");
        DeclarationDetailActivity activity = open("33");
        assertEquals(0, ((GridView) activity.findViewById(R.id.cGridview)).getAdapter().getCount());
    }

    @Test
    public void brokenRepliesAreToldAsANetworkError() throws Exception {
        signIn();
        backend.replyOnce("/api/Accountbill/maintain_housekeeper", BROKEN);
        // The first screen is only built, since the broken reply leaves roomNameText empty and
        // open would wait for it in vain; only the toast is awaited.
        Robolectric.buildActivity(DeclarationDetailActivity.class, new Intent().putExtra("maintainId", "33")).setup();
        waitForToast("网络连接异常，请稍候重试");
        DeclarationDetailActivity priced = open("31");
        backend.replyOnce("/api/Newmaintenance/cancel_malfunction_order", BROKEN);
        // Resetting the toasts keeps the second wait from being met by the first failure.
        ShadowToast.reset();
        priced.findViewById(R.id.cancleBtn).performClick();
        waitForToast("网络连接异常，请稍候重试");
        // A failed cancel must leave the screen open.
        assertFalse(priced.isFinishing());
    }
}
