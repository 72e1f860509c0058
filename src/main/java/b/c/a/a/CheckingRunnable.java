/*
 * Polls every 100 ms on the activity's handler until the checking time has passed since the
 * checking start, then calls finishChecking once and stops reposting.
 */
package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;

import java.util.Calendar;

/** Reposts itself until the checking time has passed, then finishes checking. */
public class CheckingRunnable implements Runnable {
    private final MainActivity activity;

    public CheckingRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Wall-clock milliseconds since checking began; for example, a start of 1000 and a now of
        // 3500 give 2500, which is then compared with the checking time.
        long elapsed = Calendar.getInstance().getTimeInMillis() - MainActivity.getCheckingStartTime(activity);
        if (elapsed >= MainActivity.getCheckingTime(activity)) {
            MainActivity.finishChecking(activity);
        } else {
            MainActivity.getHandler(activity).postDelayed(this, 100);
        }
    }
}
