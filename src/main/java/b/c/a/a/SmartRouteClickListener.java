package b.c.a.a;

import android.view.View;

import b.c.a.d.UserStore;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The smart-route row: turns the setting on or off and redraws the label. */
public class SmartRouteClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public SmartRouteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Toggles from the stored value, so two presses restore the setting.
        UserStore store = MainActivity.getUserStore(activity);
        set(activity, !store.isSmartRouteEnabled());
    }

    /** Stores the setting; the label is redrawn with the VPN state once the service is bound. */
    static void set(MainActivity activity, boolean enabled) {
        MainActivity.getUserStore(activity).setSmartRouteEnabled(enabled);
        // VpnServiceConnection redraws on bind, so skipping here loses no change.
        if (MainActivity.getVpnService(activity) != null) {
            MainActivity.updateVpnState(activity);
        }
    }
}
