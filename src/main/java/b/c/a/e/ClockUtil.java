package b.c.a.e;

import android.os.SystemClock;

/** The clock that intervals are measured on, in milliseconds since boot. */
public class ClockUtil {
    public static long currentTime() {
        // Keeps counting through deep sleep and ignores wall-clock changes, so intervals stay
        // right.
        return SystemClock.elapsedRealtime();
    }
}
