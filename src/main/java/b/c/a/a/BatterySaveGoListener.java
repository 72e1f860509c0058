/*
 * Opens the system request that asks the user to exempt this app from battery optimisation when
 * the battery prompt's go button is pressed.
 */
package b.c.a.a;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The battery prompt's go: asks to leave the app out of battery optimisation. */
public class BatterySaveGoListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public BatterySaveGoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package: URI names this app alone, and the launch goes through
        // MainActivity.startSettingsIntent instead of a direct startActivity.
        MainActivity.startSettingsIntent(activity, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
