/*
 * Applies the server's location reply to the main screen. On success it first stores the user, the
 * newest version code and the merged server list; a missing user or locations field turns the call
 * into onFailure. It then resets the selected location, shows or hides the notice, redraws the
 * title, update state, location view and menu, stores the fake-mode flag and reveals the main
 * panel. The initial flag decides whether a failure shows the retry panel.
 */
package b.c.a.a;

import android.view.View;

import b.c.a.b.HttpCallback;
import b.c.a.d.ServerItem;
import b.c.a.d.UserStore;

import com.bramevik.supervpnfree.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The /api/location.json reply: the user, the server list, the notice and the newest version. */
public class LocationLoadCallback implements HttpCallback {
    private final MainActivity activity;
    private final boolean initial;

    public LocationLoadCallback(MainActivity activity, boolean initial) {
        this.activity = activity;
        this.initial = initial;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        UserStore store = MainActivity.getUserStore(activity);
        try {
            store.setUser(reply.getJSONObject("user"));
            store.setVersionCode(reply.optInt("versionCode"));
            MainActivity.mergeServerList(activity, ServerItem.fromJson(reply.getJSONArray("locations")));
        } catch (JSONException e) {
            // A JSON error hands off to onFailure and returns, so none of the screen updates below
            // run, while any fields already set before the error stay set.
            onFailure(e.toString());
            return;
        }

        // A stored location that the list no longer has gives way to the first server.
        List<ServerItem> servers = MainActivity.getServerList(activity);
        String selected = activity.getSelectedLocation();
        if (selected != null && !selected.equals(store.getCurrentLocation())) {
            store.setCurrentLocation(servers.get(0));
        }

        String notice = reply.optString("notice");
        MainActivity.getNoticeText(activity).setText(notice);
        // optString returns an empty string when the notice is absent, so the wrapper is hidden
        // rather than shown empty.
        MainActivity.getNoticeWrapper(activity).setVisibility(notice.isEmpty() ? View.GONE : View.VISIBLE);

        MainActivity.updateTitle(activity);
        MainActivity.checkForUpdate(activity);
        MainActivity.updateLocationView(activity);
        activity.invalidateOptionsMenu();

        boolean fakeMode = reply.optBoolean("fakeMode");
        store.prefs.edit().putBoolean("KEY_FAKE_MODE", fakeMode).commit();
        if (fakeMode) {
            MainActivity.startFakeMode(activity);
        }
        MainActivity.showMainWrapper(activity);
    }

    @Override
    public void onFailure(String error) {
        if (initial) {
            MainActivity.showRetryWrapper(activity);
        }
    }
}
