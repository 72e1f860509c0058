/*
 * Handles a tap on the button shown while connected by asking MainActivity to disconnect the VPN;
 * it keeps no state of its own.
 */
package b.c.a.a;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The connected button: disconnects. */
public class ConnectedClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public ConnectedClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.disconnectVpn(activity);
    }
}
