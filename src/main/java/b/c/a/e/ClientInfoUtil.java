package b.c.a.e;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import b.c.a.d.UserStore;

import java.util.Locale;

/** The client facts sent to the API server, and the VPN service's last error. */
public class ClientInfoUtil {
    public static String getChannel(Context context) {
        return "google";
    }

    public static String getAlias(Context context) {
        return context.getPackageName();
    }

    /** The hash of the app's signing certificate, empty when there is none. */
    public static String getSign(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature counts. Its hash is written as lowercase hex without
            // leading zeros, so 255 gives "ff".
            return signatures != null && signatures.length > 0 ? Integer.toHexString(signatures[0].hashCode()) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalGeo(Context context) {
        // The default locale's country code, such as "US". It is empty when the locale names no
        // country.
        return Locale.getDefault().getCountry();
    }

    /** The text of the VPN service's last error, null when the last connection had none. */
    public static String getLastError(Context context) {
        // CharonVpnService clears this at each connect and writes it when one fails.
        return UserStore.getInstance(context).prefs.getString("KEY_LAST_ERROR", null);
    }
}
