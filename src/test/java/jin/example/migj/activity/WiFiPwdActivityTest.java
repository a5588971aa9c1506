/*
 * Covers WiFiPwdActivity and its WiFiPwdAdapter. The activity loads the Wi-Fi entries of the
 * signed-in tenant's suites into a list, and a tap on a row's password area copies that password
 * to the clipboard with a toast. The first test waits for two rows and checks the second. The
 * second test builds the adapter alone to check that a recycled row view is refilled. The third
 * signs in as a user without suites and expects the empty image in place of the list.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;
import jin.example.migj.adapter.WiFiPwdAdapter;
import jin.example.migj.entty.WiFiEntty;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class WiFiPwdActivityTest extends BackendCase {

    @Test
    public void listsTheWifiOfMySuitesAndCopiesAPassword() throws Exception {
        signIn();
        WiFiPwdActivity activity = Robolectric.buildActivity(WiFiPwdActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.wifiList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is filled after setup returns, so the count is polled until both
                // entries of the seeded user are in.
                return list.getAdapter().getCount() == 2;
            }
        });
        // Row 1, the second entry, is built straight from the adapter, then its texts are checked
        // and its password area is tapped.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("月亮公寓", ((TextView) row.findViewById(R.id.housesText)).getText().toString());
        assertEquals("202", ((TextView) row.findViewById(R.id.suiteText)).getText().toString());
        assertEquals("Moon-202", ((TextView) row.findViewById(R.id.wifiName)).getText().toString());
        row.findViewById(R.id.pwdLayout).performClick();
        waitForToast("已复制到粘贴板");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // After the toast, the clipboard must hold exactly that row's password.
        assertEquals("moon20202", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyImg).getVisibility());
    }

    @Test
    public void aRecycledRowShowsAnEmptyPasswordEmpty() {
        WiFiEntty open = new WiFiEntty();
        open.setWifiName("Open");
        open.setWifiPwd("");
        WiFiEntty moon = new WiFiEntty();
        moon.setWifiPwd("moon20202");
        WiFiPwdAdapter adapter = new WiFiPwdAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(moon, open));
        // The view made for position 0, filled with moon's password, is passed back as convertView
        // for position 1. The adapter must therefore overwrite the password even when the new
        // entry's is empty; otherwise moon's text would remain.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.wifiPwd)).getText().toString());
        // Copying from the recycled row must put the empty password on the clipboard, not the one
        // the view showed before.
        row.findViewById(R.id.pwdLayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) row.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void noWifiShowsTheEmptyImage() throws Exception {
        // the second seeded user has no suite
        SharedPreferencesMgr.setString("id", "2");
        // Writing "id" and "token" into SharedPreferencesMgr signs in as user 2 without calling
        // signIn.
        SharedPreferencesMgr.setString("token", "tk2e5f6g7h");
        final WiFiPwdActivity activity = Robolectric.buildActivity(WiFiPwdActivity.class).setup().get();
        // With no suites, the empty image must appear and the list be hidden.
        waitForShown(activity, R.id.emptyImg);
        assertEquals(View.GONE, activity.findViewById(R.id.wifiList).getVisibility());
    }
}
