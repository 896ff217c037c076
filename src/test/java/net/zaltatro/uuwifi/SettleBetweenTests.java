package net.zaltatro.uuwifi;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * After each test, lets the app's worker threads finish the requests that test's screens started (at most 10 s).
 * Their replies would otherwise be posted to the main looper while the next test's app is set up, and Robolectric
 * runs that looper before the app exists.
 */
public class SettleBetweenTests extends RunListener {

    @Override
    public void testFinished(Description description) throws InterruptedException {
        // Waits at most 10 s of real time, so a thread that never leaves app code cannot hang the
        // run.
        long end = System.currentTimeMillis() + 10000;
        while (appCodeRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    private static boolean appCodeRunning() {
        // Every live thread counts, parked or not, whenever any of its frames is app code.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // This listener's own frames are in the same package and would otherwise always
                // count.
                if (frame.getClassName().startsWith("net.zaltatro.") && !frame.getClassName().equals(SettleBetweenTests.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
