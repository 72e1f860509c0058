/*
 * Handles the server's answer to a reported purchase. A reply counts as a grant: the user in it is
 * stored, a toast confirms it and the locations reload. A failure shows a refusal toast instead.
 */
package b.c.a.a;

import android.widget.Toast;

import b.a.a.a.n;
import b.c.a.b.HttpCallback;

import com.bramevik.supervpnfree.activity.MainActivity;

import free.vpn.hot.master330.R;

import org.json.JSONObject;

/** A payment path's reply: a grant stores the user and reloads; a refusal is said. */
public class GooglePaymentCallback implements HttpCallback {
    private final MainActivity activity;

    public GooglePaymentCallback(MainActivity activity, n purchase) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        // The progress dialog is dismissed first on both paths, so it never stays up after a
        // reply.
        MainActivity.dismissProgress(activity);
        MainActivity.getUserStore(activity).setUser(reply.optJSONObject("user"));
        Toast.makeText(activity, R.string.purchase_granted, Toast.LENGTH_SHORT).show();
        MainActivity.loadLocations(activity, false);
    }

    @Override
    public void onFailure(String error) {
        MainActivity.dismissProgress(activity);
        Toast.makeText(activity, R.string.purchase_refused, Toast.LENGTH_LONG).show();
    }
}
