/*
 * Opens LocationActivity for a result, with request code 109, only when the bound VPN service
 * reports DISABLED; in any other state a toast asks the user to disconnect first.
 */
package b.c.a.a;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bramevik.supervpnfree.activity.LocationActivity;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;

import free.vpn.hot.master330.R;

/** The select-location row: the location list while the VPN is disabled. */
public class SelectLocationListener implements View.OnClickListener {
    private final MainActivity activity;

    public SelectLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        VpnStateService service = MainActivity.getVpnService(activity);
        // Before the service is bound, or after VpnServiceConnection clears it on disconnect, the
        // reference is null and the tap does nothing.
        if (service != null) {
            if (service.getState() == VpnStateService.State.DISABLED) {
                activity.startActivityForResult(new Intent(activity, LocationActivity.class), 109);
            } else {
                Toast.makeText(activity, R.string.disconnect_first, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
