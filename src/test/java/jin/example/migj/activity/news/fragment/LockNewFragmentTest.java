/*
 * Checks the lock tab from choosing a suite to opening its door. The choose routine signs in, taps
 * the choose button, picks a row in the suite list and delivers the list's return intent to the
 * same main screen, which is singleTask. Opening the door writes an order to the lock's GATT.
 * LockRule plays the lock side, reads that order and sends back an answer, which the screen turns
 * into a toast. The other tests cover bad lock data, a failed or refused connection, having no
 * suite chosen and an unreadable suite list.
 */
package jin.example.migj.activity.news.fragment;

import static com.calretor.bt.LockRule.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.bt.LockRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.activity.news.MySuiteListActivity;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class LockNewFragmentTest extends BackendCase {


    /** Chooses the suite of this row on the lock tab and comes back to the one main screen (singleTask). */
    private static MainActivity choose(final int row, String text) throws Exception {
        signIn();
        // BLUETOOTH_CONNECT is granted so that the later open tap can reach the lock's GATT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.lock_choose_btn).performClick();
        Intent choose;
        // The main screen also starts permission requests, so started intents are skipped until
        // the suite list's intent comes up; if none comes, choose ends up null and the loop
        // throws.
        do {
            choose = shadowOf(main).getNextStartedActivity();
        } while (!choose.getComponent().getClassName().equals(MySuiteListActivity.class.getName()));
        MySuiteListActivity list = Robolectric.buildActivity(MySuiteListActivity.class, choose).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.mySuiteList);
        // The suite list fills from a backend reply after setup, so the row is read only once both
        // rows are there.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 2;
            }
        });
        View item = rows.getAdapter().getView(row, null, rows);
        assertEquals(text, ((TextView) item.findViewById(R.id.suiteName)).getText().toString());
        // Row is passed as both the position and the id of the clicked item.
        rows.performItemClick(item, row, row);
        assertTrue(list.isFinishing());
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Because the launch mode is singleTask, the return intent is delivered to the existing
        // screen through newIntent on the same controller rather than by building a second main
        // screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // Restart, start and resume follow newIntent so that the screen shows the chosen suite
        // before the assertions read it.
        controller.pause().stop().newIntent(back).restart().start().resume();
        return main;
    }

    /**
     * Each open tap connects again, so the list may hold several GATTs; the last one belongs to
     * the most recent tap.
     */
    private static BluetoothGatt lockGatt(String mac) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void chosenSuitesOrderReachesTheLock() throws Exception {
        MainActivity main = choose(0, "阳光公寓-R00101");
        assertEquals("当前套间：B00001-R00101", ((TextView) main.findViewById(R.id.lock_suite_text)).getText().toString());
        // Choosing the suite also stores its lock key under blue_key.
        assertEquals("0123456789ABCDEF", SharedPreferencesMgr.getString("blue_key", ""));
        main.findViewById(R.id.lock_open_btn).performClick();

        LockRule lock = new LockRule();
        lock.gatt = lockGatt(LockRule.MAC);
        // After play and one idle of the main looper, the last order must be 0B: followed by the
        // suite code B00001R00101 and 12345, both passed through LockRule.hex.
        lock.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0B:" + hex("B00001R00101") + hex("12345"), lock.lastOrder(true));
        // Toasts are reset so that the count below includes only the one caused by the lock's
        // answer.
        ShadowToast.reset();
        // A 0x0B answer with status 00 must give exactly one 开门成功 toast.
        lock.answer(0x0B, "00", true);
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void badLockDataOrNoLockShowTheErrorToast() throws Exception {
        // The second suite, 月亮公寓-202, carries lock data the screen rejects with 门锁数据有误.
        MainActivity main = choose(1, "月亮公寓-202");
        main.findViewById(R.id.lock_open_btn).performClick();
        waitForToast("门锁数据有误");

        main = choose(0, "阳光公寓-R00101");
        main.findViewById(R.id.lock_open_btn).performClick();
        // When only a connection is reported on the lock's GATT, the tap ends with 连接门锁失败.
        shadowOf(lockGatt(LockRule.MAC)).notifyConnection(LockRule.MAC);
        waitForToast("连接门锁失败");

        // With the permission denied and the device throwing SecurityException, the tap must show
        // the same failure toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LockRule.MAC)).setShouldThrowSecurityExceptions(true);
        ShadowToast.reset();
        main.findViewById(R.id.lock_open_btn).performClick();
        waitForToast("连接门锁失败");

        // With suiteName cleared, a new main screen shows the 请选择套间 prompt, and the open tap gives
        // the 请先选择套间 toast.
        SharedPreferencesMgr.setString("suiteName", "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("请选择套间", ((TextView) main.findViewById(R.id.lock_suite_text)).getText().toString());
        main.findViewById(R.id.lock_open_btn).performClick();
        assertEquals("请先选择套间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadableSuiteListListsNothing() throws Exception {
        signIn();
        backend.replyOnce("/tenant.php/home/Tenant/suite_list", BROKEN);
        MySuiteListActivity list = Robolectric.buildActivity(MySuiteListActivity.class).setup().get();
        // crashes() must read "[]" after the broken suite-list reply has been handled during
        // setup.
        assertEquals("[]", crashes());
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper idles, the broken reply has left the list empty.
        assertEquals(0, ((ListView) list.findViewById(R.id.mySuiteList)).getAdapter().getCount());
    }
}
