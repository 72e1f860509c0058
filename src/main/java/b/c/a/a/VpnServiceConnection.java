/*
 * Receives the bound VPN service. On connect it unwraps the local binder, stores the service in
 * MainActivity, registers the screen's state listener and redraws once so the current state shows
 * at once; on disconnect it clears the stored reference.
 */
package b.c.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;

/** Hands the bound VpnStateService to the screen and has the screen follow its state. */
public class VpnServiceConnection implements ServiceConnection {
    private final MainActivity activity;

    public VpnServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        VpnStateService service = ((VpnStateService.LocalBinder) binder).getService();
        MainActivity.setVpnService(activity, service);
        // The listener is registered before the first redraw, so no state change after binding
        // goes unseen.
        service.registerListener(MainActivity.getVpnStateListener(activity));
        MainActivity.updateVpnState(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MainActivity.setVpnService(activity, null);
    }
}
