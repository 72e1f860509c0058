/*
 * When the smart-route dialog's set button is pressed, turns smart route on, never off, through
 * SmartRouteClickListener.set, which redraws only once the service is bound.
 */
package b.c.a.a;

import android.content.DialogInterface;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The smart-route dialog's set: turns smart route on. */
public class SmartRouteSetListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public SmartRouteSetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SmartRouteClickListener.set(activity, true);
    }
}
