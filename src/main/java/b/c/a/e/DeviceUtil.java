package b.c.a.e;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Facts about this device and this install. */
public class DeviceUtil {
    /** The account name that first launch registers: made from the device id. */
    public static String getDeviceUsername(Context context) {
        // For example, an id "abc123" gives "uabc123". A null id gives "unull".
        return "u" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 when the package info can't be read.
            return 0;
        }
    }
}
