package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;

/** Redraws the screen on each change of the VPN's state. */
public class VpnStateListenerImpl implements VpnStateService.VpnStateListener {
    private final MainActivity activity;

    public VpnStateListenerImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void stateChanged() {
        // Any change triggers a full redraw; the listener does not read what changed.
        MainActivity.updateVpnState(activity);
    }
}
