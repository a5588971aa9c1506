package jin.example.migj;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.http.HttpUtils;

/**
 * A rule that keeps the exceptions that end a thread while a test runs (on a device they end the app), such as an
 * HttpUtils worker whose callback throws. They are still printed.
 */
public class Crashes extends ExternalResource implements Thread.UncaughtExceptionHandler {
    private final List<Throwable> seen = new ArrayList<>();
    private Thread.UncaughtExceptionHandler before;

    @Override
    protected void before() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    protected void after() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Override
    public synchronized void uncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        seen.add(e);
    }

    /** Waits until HttpUtils' threads have ended (10 s at most), then lists what ended threads so far: "[]" for none. */
    public String seen() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (workerAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        synchronized (this) {
            return seen.toString();
        }
    }

    private static boolean workerAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().startsWith(HttpUtils.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
