package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;

/** Ends a fake-mode connect: the service reads connected, with no tunnel. */
public class FakeConnectRunnable implements Runnable {
    private final MainActivity activity;

    public FakeConnectRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only the state is set; no connect call is made, so nothing is tunnelled.
        MainActivity.getVpnService(activity).setState(VpnStateService.State.CONNECTED);
    }
}
