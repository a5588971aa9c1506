package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest extends BackendCase {

    /** The Wi-Fi's DHCP gateway is 127.0.0.1, where the test plays the router. */
    @Before
    public void gatewayIsThisMachine() {
        DhcpInfo dhcp = new DhcpInfo();
        // Worked from the low byte up: 0x7f, 0x00, 0x00, 0x01, that is 127, 0, 0, 1.
        dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest byte first
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @Test
    public void showsTheVersionsAndRestartSendsTheKeyToTheRouter() throws Exception {
        final RouterActivity activity = Robolectric.buildActivity(RouterActivity.class).setup().get();
        // Polls until router1 shows 1.0.3; the other version fields are then asserted without
        // further waiting.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1.0.3".equals(text(activity, R.id.router1));
            }
        });
        assertEquals("2.1.0", text(activity, R.id.router2));
        assertEquals("2.1.1", text(activity, R.id.router3));
        assertEquals("3.4.2", text(activity, R.id.router4));
        assertEquals("2.5", text(activity, R.id.versionName));

        final ServerSocket router = new ServerSocket();
        // Address reuse lets port 6666 be bound again soon after a previous run, while old
        // connections may still hold it.
        router.setReuseAddress(true);
        // Bound before the click so the activity's connection finds a listener.
        router.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 6666));
        // Written by the router thread and read by the test thread; both sides synchronize on it.
        final StringBuilder received = new StringBuilder();
        Thread routerThread = new Thread() {
            @Override
            public void run() {
                try (Socket client = router.accept()) {
                    // A ten-second read timeout keeps the thread from blocking forever on a client
                    // that connects but never writes.
                    client.setSoTimeout(10000);
                    InputStream in = client.getInputStream();
                    byte[] buffer = new byte[256];
                    // One read of at most 256 bytes, so the whole key has to arrive in a single
                    // read.
                    int n = in.read(buffer);
                    synchronized (received) {
                        received.append(new String(buffer, 0, n, "UTF-8"));
                    }
                    client.getOutputStream().write("OK\n".getBytes("UTF-8"));
                } catch (Exception e) {
                    // Exceptions are only printed; the assertion on received then fails because it
                    // stays empty.
                    e.printStackTrace();
                }
            }
        };
        routerThread.start();
        try {
            restartButton(activity).performClick();
            waitForToast("路由正在重启，请稍等！");
            // The join is bounded. The finally block closes the socket even if the toast never
            // appears, which frees the port and ends a pending accept.
            routerThread.join(10000);
        } finally {
            router.close();
        }
        synchronized (received) {
            assertEquals("YOUR_ROUTER_REBOOT_KEY", received.toString());
        }
    }

    @Test
    public void noRouterListeningFailsToConnect() throws Exception {
        RouterActivity activity = Robolectric.buildActivity(RouterActivity.class).setup().get();
        restartButton(activity).performClick();
        waitForToast("连接失败！");
    }

    /** The "重启路由器" button: the last view of the screen (android:onClick="onRestartRouter"). */
    private static View restartButton(RouterActivity activity) {
        // The content frame's first child is the layout root, and the button is taken as its last
        // child, so the test depends on the layout keeping that order.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return screen.getChildAt(screen.getChildCount() - 1);
    }
}
