/*
 * Gives the app's screen tests a shared harness. Before each test it brings the backend up and
 * back to its seed, points SharedPreferencesMgr at the "preference" file, and records every
 * uncaught thread exception in one shared list. The wait helpers poll a condition every 20 ms for
 * up to 10 s and idle the main looper before each check, so replies handled on HttpUtils' threads
 * and posted to the main thread become visible. The @After methods wait for those threads to leave
 * HttpUtils code, drain the main looper and remove the handler, so late replies and crashes stay
 * inside the test that caused them.
 */
package jin.example.migj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;

/**
 * Base of the tests that reach the backend stand-in: starts it once per JVM (in the first test), puts its state back
 * to the seed before each test, and waits for replies that arrive on HttpUtils' worker thread.
 */
public abstract class BackendCase {
    /** The seeded tenant (stubs/server/backend/data.json). */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    public static final String USER_ID = "1";
    public static final String TOKEN = "tk1a2b3c4d";

    /** A broken server's page: neither JSON nor decryptable. */
    public static final String BROKEN = "<html>502 Bad Gateway</html>";

    /**
     * Static so that the static wait helpers, and the subclasses' static helpers, can read the
     * backend's logged requests and data; it is reassigned before every test.
     */
    protected static Backend backend;
    /**
     * Filled by the handler on whichever thread dies and read on the test thread, so both sides
     * lock on the list itself.
     */
    private static final List<Throwable> died = new ArrayList<>();

    /** Started in a test, not before the class: only then is Robolectric's TLS provider (Conscrypt) in place. */
    @Before
    public void resetBackend() throws Exception {
        // Comes before reset, so reset always acts on a started backend.
        backend = Backend.start();
        backend.reset();
        // Initialised for every test, so signIn and the app write to the preferences of the
        // current Robolectric application.
        SharedPreferencesMgr.init(RuntimeEnvironment.getApplication(), "preference");
        // Drops crashes left by the previous test, so crashes() reports only this test's.
        died.clear();
        // The default handler receives exceptions from threads that have no handler of their own,
        // such as the request threads. Each one is printed and kept for crashes().
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                synchronized (died) {
                    died.add(e);
                }
            }
        });
    }

    @After
    public void unwatchThreads() {
        // Puts back the JVM default of no handler after each test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Lets the requests made so far finish and lists what ended their threads ("[]" for none): on a phone, the app. */
    protected String crashes() throws Exception {
        // Waiting first means that exceptions from requests still in flight are counted instead of
        // missed.
        finishRequests();
        synchronized (died) {
            // List.toString gives "[]" when nothing died; otherwise it lists each Throwable's
            // toString inside brackets.
            return died.toString();
        }
    }

    /** Lets the app's requests of this test finish, so that no late reply reaches the next test. */
    @After
    public void finishRequests() throws Exception {
        // Waits ten seconds at most. A request still running after that is left alone and the
        // looper is idled anyway, so this method never fails a test.
        long end = System.currentTimeMillis() + 10000;
        while (requestRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Runs the main-thread callbacks that the finished requests posted, so their UI work
        // happens during this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A request counts as running while any thread has a stack frame in a class whose name starts
     * with HttpUtils' name. That prefix match also covers its nested and anonymous classes.
     */
    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(HttpUtils.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Signs the seeded tenant in as LoginActivity does. */
    protected static void signIn() {
        // Writes the keys the login flow stores, using the seeded user's id and token, so screens
        // that read them act as this user without a login request.
        SharedPreferencesMgr.setString("id", USER_ID);
        SharedPreferencesMgr.setString("token", TOKEN);
        SharedPreferencesMgr.setString("username", PHONE);
        SharedPreferencesMgr.setInt("IsLogin", 111);
    }

    /** The text a TextView under the parent shows. */
    public static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the stand-in's reply is shown in this text view. */
    public static void waitForText(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any non-empty text ends the wait, so this waits for the first reply, not for a
                // particular value.
                return text(activity, id).length() > 0;
            }
        });
    }

    /** Waits until the stand-in has answered this path (n times in all). */
    public static void waitForRequest(final String path, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts exact matches of path in everything the backend has logged so far. For
                // example, n = 2 returns true once two entries equal path.
                int seen = 0;
                for (String one : backend.requests()) {
                    seen += one.equals(path) ? 1 : 0;
                }
                return seen >= n;
            }
        });
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // With 20 ms sleeps, this is roughly 500 checks, each made after posted main-thread work
        // has run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the test with an AssertionError rather than returning, so callers never have to
        // handle a false result.
        fail("timed out waiting");
    }

    /** Waits until this text is the latest toast. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an older toast with this text does not
                // count; tests call ShadowToast.reset before waiting for the same text twice.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until this view of the screen is visible. */
    protected static void waitForShown(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Throws NullPointerException if the id is missing from the layout, which ends the
                // wait with an error.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits until the screen finishes. */
    protected static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Opens the screen, lets its requests finish and lists what its threads threw. */
    protected String crashesOpening(Class<? extends Activity> screen) throws Exception {
        // setup takes the activity through create, start and resume, so the requests it fires on
        // opening are already in flight when crashes() waits.
        Robolectric.buildActivity(screen).setup();
        return crashes();
    }
}
