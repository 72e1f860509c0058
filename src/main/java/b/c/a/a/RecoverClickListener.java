/*
 * When the drawer header's recover link is tapped, starts the VIP timer check in recover mode,
 * which is the true argument.
 */
package b.c.a.a;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The header's recover link. */
public class RecoverClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public RecoverClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.startVipTimerCheck(activity, true);
    }
}
