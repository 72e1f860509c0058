/*
 * Shows the VIP time left and reposts itself every second while any remains; the value shown is
 * the start value minus the clock difference since the connect base, divided by 1000.
 */
package b.c.a.a;

import b.c.a.e.ClockUtil;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.model.UserVo;

/** Shows the VIP time left and reposts itself each second until it reaches zero. */
public class VipTimerRunnable implements Runnable {
    private final MainActivity activity;

    public VipTimerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long elapsed = (ClockUtil.currentTime() - MainActivity.getConnectTimeBase(activity)) / 1000;
        // For example, a start value of 3600 and a clock difference of 10500 give 10 elapsed and
        // 3590 left; since the result is clamped at 0, the display stops at zero and the loop
        // ends.
        long left = Math.max(0, MainActivity.getVpnStartTime(activity) - elapsed);
        MainActivity.getVipTimerText(activity).setText(UserVo.formatTime(left));
        if (left > 0) {
            MainActivity.getHandler(activity).postDelayed(this, 1000);
        }
    }
}
