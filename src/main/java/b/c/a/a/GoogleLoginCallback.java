/*
 * Handles the server's reply to a Google sign-in. On success it stores the returned user, closes
 * the progress dialog, redraws the drawer header and reloads the locations; on failure it closes
 * the progress dialog and shows a toast. The recover flag, fixed at construction, decides whether
 * owned purchases are queried afterwards.
 */
package b.c.a.a;

import android.widget.Toast;

import b.c.a.b.HttpCallback;
import b.c.a.d.UserStore;

import com.bramevik.supervpnfree.activity.MainActivity;

import free.vpn.hot.master330.R;

import org.json.JSONObject;

/** The /api/googleSignIn.json reply; in recover mode, owned purchases are queried after it. */
public class GoogleLoginCallback implements HttpCallback {
    private final MainActivity activity;
    private final boolean recover;

    public GoogleLoginCallback(MainActivity activity, boolean recover) {
        this.activity = activity;
        this.recover = recover;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        UserStore store = MainActivity.getUserStore(activity);
        store.setUser(reply.optJSONObject("user"));
        MainActivity.dismissProgress(activity);
        MainActivity.updateLoginHeader(activity, store.getUser());
        MainActivity.loadLocations(activity, false);
        // In recover mode the purchase query starts only after the user is stored and the location
        // reload has begun.
        if (recover) {
            MainActivity.queryInAppPurchases(activity);
        }
    }

    @Override
    public void onFailure(String error) {
        MainActivity.dismissProgress(activity);
        Toast.makeText(activity, R.string.google_sign_in_fail, Toast.LENGTH_LONG).show();
    }
}
