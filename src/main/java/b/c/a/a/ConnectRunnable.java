package b.c.a.a;

import b.c.a.d.ServerItem;
import b.c.a.d.UserStore;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;
import com.bramevik.supervpnfree.model.UserVo;

import org.json.JSONObject;

/**
 * Connects to the chosen server through the bound service, unless the user may not: a free user
 * on a server for VIP only needs a purchase, and a VIP or trial user whose time is over is
 * expired.
 */
public class ConnectRunnable implements Runnable {
    private final MainActivity activity;
    private final String locationId;

    public ConnectRunnable(MainActivity activity, String locationId) {
        this.activity = activity;
        this.locationId = locationId;
    }

    @Override
    public void run() {
        VpnStateService service = MainActivity.getVpnService(activity);
        UserStore store = MainActivity.getUserStore(activity);
        UserVo user = store.getUser();
        JSONObject extra = new JSONObject();
        // The loop does not stop early: with repeated ids the last match wins; with none, extra
        // stays empty.
        for (ServerItem server : MainActivity.getServerList(activity)) {
            if (server.id.equals(locationId)) {
                try {
                    // A parse failure is only logged; extra keeps its earlier value.
                    extra = new JSONObject(server.extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Order matters: a free user never reaches the time check, and a vipTime of 0 or less
        // counts as expired.
        if (user.getVipType() == 0 && extra.optBoolean("vip")) {
            service.setError(VpnStateService.ErrorState.PURCHASE_REQUIRED);
        } else if (user.getVipType() != 0 && user.getVipTime() <= 0) {
            service.setError(VpnStateService.ErrorState.VIP_EXPIRED);
        } else {
            service.connect(extra.optString("gateway"), user.getUsername(), user.getPassword(),
                    store.isSmartRouteEnabled());
        }
    }
}
