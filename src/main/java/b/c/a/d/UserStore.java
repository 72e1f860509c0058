package b.c.a.d;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramevik.supervpnfree.model.UserVo;

import free.vpn.hot.master330.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The app's stored state: the user, the server list, the chosen location and the settings. */
public class UserStore {
    private static UserStore instance;

    public final Context context;
    public final SharedPreferences prefs;
    private UserVo user;

    private UserStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("user_store", Context.MODE_PRIVATE);
    }

    /** The store of the running app; a null context gives the one already made. */
    public static synchronized UserStore getInstance(Context context) {
        // A new store is made when none exists or another application context is passed. A null
        // context before any store exists returns null.
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            instance = new UserStore(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored user, or null when none is stored. */
    public synchronized UserVo getUser() {
        // Parsed once and cached until refreshState. Unparseable JSON is logged and leaves null,
        // so the next call parses again.
        if (user == null) {
            String json = prefs.getString("KEY_USER", null);
            try {
                user = json == null ? null : new UserVo(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    public synchronized void setUser(JSONObject json) {
        // commit writes before returning, so the stored text is saved before the cached user
        // changes.
        prefs.edit().putString("KEY_USER", json.toString()).commit();
        user = new UserVo(json);
    }

    /** Drops the sign-in from the stored user and the photo. */
    public synchronized void clearSignIn() {
        // A stored user is required. Username and password stay; only the sign-in fields and
        // display name go.
        JSONObject json = getUser().json;
        json.remove("signInUsername");
        json.remove("signInPassword");
        json.remove("displayName");
        setUser(json);
        // The photo is kept under its own key, so it is removed separately.
        prefs.edit().remove("KEY_USER_PHOTO").commit();
    }

    /** Smart route starts off: the every-fifth-run prompt offers it. */
    public void initDefaults() {
        // Overwrites any earlier choice, not just a missing value.
        prefs.edit().putBoolean("KEY_SMART_ROUTE", false).commit();
    }

    /** Makes the next getUser read the stored user again. */
    public synchronized void refreshState() {
        user = null;
    }

    public boolean isSmartRouteEnabled() {
        return prefs.getBoolean("KEY_SMART_ROUTE", false);
    }

    public void setSmartRouteEnabled(boolean enabled) {
        prefs.edit().putBoolean("KEY_SMART_ROUTE", enabled).commit();
    }

    /** The selected server's id; its name is kept under KEY_CURRENT_LOCATION_NAME. */
    public String getCurrentLocation() {
        return prefs.getString("KEY_CURRENT_LOCATION", null);
    }

    public void setCurrentLocation(ServerItem server) {
        // Id and name go in one commit, so they are saved together.
        prefs.edit().putString("KEY_CURRENT_LOCATION", server.id)
                .putString("KEY_CURRENT_LOCATION_NAME", server.name).commit();
    }

    public List<ServerItem> getLocations() {
        try {
            // No stored list reads as "[]". Unreadable JSON gives an empty list instead of
            // throwing.
            return ServerItem.fromJson(new JSONArray(prefs.getString("KEY_LOCATIONS", "[]")));
        } catch (JSONException e) {
            return new ArrayList<ServerItem>();
        }
    }

    public void saveLocations(List<ServerItem> servers) {
        try {
            // Replaces the whole stored list. On a JSON error, nothing is written.
            prefs.edit().putString("KEY_LOCATIONS", ServerItem.toJson(servers).toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The API server's address: the KEY_SERVER_URL setting, by default the one in strings.xml. */
    public String getServerUrl() {
        return prefs.getString("KEY_SERVER_URL", context.getString(R.string.server_url));
    }

    /** The newest version as the server last told it, or null before it has. */
    public VersionInfo getVersionInfo() {
        // Checked first because 0 can be a stored value, so absence can't be told from the
        // default.
        if (!prefs.contains("KEY_VERSION_CODE")) {
            return null;
        }
        VersionInfo info = new VersionInfo();
        info.versionCode = prefs.getInt("KEY_VERSION_CODE", 0);
        return info;
    }

    public void setVersionCode(int versionCode) {
        prefs.edit().putInt("KEY_VERSION_CODE", versionCode).commit();
    }
}
