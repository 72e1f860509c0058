/*
 * Polls every 100 ms on the activity's handler until the splash time has passed since the splash
 * start, then calls startChecking once and stops reposting.
 */
package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;

import java.util.Calendar;

/** Reposts itself until the splash time has passed, then starts the checking panel. */
public class SplashRunnable implements Runnable {
    private final MainActivity activity;

    public SplashRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // For example, with a splash time of 2000 and 1950 ms elapsed it reposts, and the next
        // run, at about 2050, moves on.
        long elapsed = Calendar.getInstance().getTimeInMillis() - MainActivity.getSplashStartTime(activity);
        if (elapsed >= MainActivity.getSplashTime(activity)) {
            MainActivity.startChecking(activity);
        } else {
            MainActivity.getHandler(activity).postDelayed(this, 100);
        }
    }
}
